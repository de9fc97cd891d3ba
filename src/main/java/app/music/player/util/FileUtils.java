/*
 * Reads music from the Android media store and groups it into albums, artists, genres and folders,
 * edits the playback queue, and wraps the playlist database. Every media query goes through
 * readSongs. readSongs returns an empty list when the read permission is missing or the query
 * gives no cursor, so callers never get null. Queue actions read the queue with
 * MusicUtils.getPlaylistSongs, change it, and write it back with MusicUtils.setQueue, with the
 * playing index held by PlayerUtils. Each playlist call opens its own PlaylistManager and closes
 * it before returning.
 */
package app.music.player.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bs.mp3player.bean.Album;
import com.bs.mp3player.bean.Folder;
import com.bs.mp3player.bean.Genres;
import com.bs.mp3player.bean.Playlist;
import com.bs.mp3player.bean.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.media.player.data.PlaylistManager;
import app.music.player.helper.MusicUtils;

/**
 * Songs, albums, artists, genres and folders from the media store; queue actions; playlists.
 */
public class FileUtils {

    /**
     * Every song query carries this filter, so rows whose IS_MUSIC value is zero are left out.
     */
    private static final String IS_MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    // read by index in readSongs: _id, title, artist, album, album_id, duration, _data
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};

    /**
     * Reading the media store needs the storage permission, asked for at start from Android 6 on;
     * without it every list is empty.
     */
    public static boolean canReadMedia(Context context) {
        // Checked on each query rather than once, so a permission granted or revoked while the app
        // runs takes effect on the next read.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the query; albumTitles, when given, receives each row's album title.
     */
    private static List<Song> readSongs(Context context, Uri uri, String selection, String[] args,
                                        String order, List<String> albumTitles) {
        List<Song> songs = new ArrayList<>();
        // A missing permission and a null cursor from query both end in the same empty list.
        Cursor cursor = canReadMedia(context) ? context.getContentResolver().query(uri, COLUMNS, selection, args, order) : null;
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                // Indexes follow COLUMNS. The album title at index 3 is not passed to Song; it is
                // only collected into albumTitles.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(4), cursor.getLong(5), cursor.getString(6)));
                if (albumTitles != null) {
                    // albumTitles grows in step with songs, so index i of both lists describes the
                    // same row.
                    albumTitles.add(cursor.getString(3));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return songs;
    }

    private static List<Song> musicSongs(Context context, String extraSelection, String[] args, String order) {
        // Extra conditions are ANDed onto the music filter. For example, album id 7 gives the
        // selection "is_music != 0 AND album_id = ?" with args {"7"}.
        String selection = extraSelection == null ? IS_MUSIC : IS_MUSIC + " AND " + extraSelection;
        return readSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, args, order, null);
    }

    public static List<Song> getAllSongs(Context context) {
        return musicSongs(context, null, null, MediaStore.Audio.Media.TITLE);
    }

    public static List<Song> getSongsByAlbum(Context context, long albumId) {
        return musicSongs(context, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TITLE);
    }

    public static List<Album> getAlbums(Context context) {
        List<String> titles = new ArrayList<>();
        // All music ordered by album name, with each row's album title collected, so groups come
        // out in album-name order of first appearance.
        List<Song> songs = readSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, IS_MUSIC,
                null, MediaStore.Audio.Media.ALBUM, titles);
        // album id -> {index of its first song, number of songs}
        Map<Long, int[]> groups = new LinkedHashMap<>();
        for (int i = 0; i < songs.size(); i++) {
            // Worked example: album ids 7, 7, 3 give groups {7: [0, 2], 3: [2, 1]}. Album 7 then
            // takes its title and artist from song 0 and has 2 songs.
            int[] group = groups.get(songs.get(i).getAlbumId());
            if (group == null) {
                groups.put(songs.get(i).getAlbumId(), new int[]{i, 1});
            } else {
                group[1]++;
            }
        }
        List<Album> albums = new ArrayList<>();
        for (Map.Entry<Long, int[]> entry : groups.entrySet()) {
            int i = entry.getValue()[0];
            // An album's artist is the artist of its first song in the query order, even if later
            // songs name someone else.
            albums.add(new Album(entry.getKey(), titles.get(i), songs.get(i).getArtist(), entry.getValue()[1]));
        }
        return albums;
    }

    public static List<Genres> getArtists(Context context) {
        Map<String, List<Song>> groups = new LinkedHashMap<>();
        // Ordered by artist, so the LinkedHashMap yields artists in that order. Songs with a null
        // artist share one group, since LinkedHashMap accepts a null key.
        for (Song song : musicSongs(context, null, null, MediaStore.Audio.Media.ARTIST)) {
            List<Song> group = groups.get(song.getArtist());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(song.getArtist(), group);
            }
            group.add(song);
        }
        List<Genres> artists = new ArrayList<>();
        for (Map.Entry<String, List<Song>> entry : groups.entrySet()) {
            artists.add(new Genres(entry.getKey(), entry.getValue()));
        }
        return artists;
    }

    public static List<Genres> getGenres(Context context) {
        List<Genres> genres = new ArrayList<>();
        Cursor cursor = canReadMedia(context) ? context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                null, null, MediaStore.Audio.Genres.NAME) : null;
        if (cursor == null) {
            return genres;
        }
        try {
            while (cursor.moveToNext()) {
                // Each genre's member URI is read through readSongs, so the permission check and
                // music filter apply to it as well.
                Uri members = MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0));
                // One query runs per genre, so the cost grows with the number of genres.
                List<Song> songs = readSongs(context, members, IS_MUSIC, null, MediaStore.Audio.Media.TITLE, null);
                // genres with no songs are left out
                if (!songs.isEmpty()) {
                    genres.add(new Genres(cursor.getString(1), songs));
                }
            }
        } finally {
            cursor.close();
        }
        return genres;
    }

    private static String parentOf(Song song) {
        // A null path gives a null parent. getFolders skips it, and getSongsInFolder matches it
        // only to a null folderPath.
        return song.getPath() == null ? null : new File(song.getPath()).getParent();
    }

    public static List<Folder> getFolders(Context context) {
        // sorted by path
        Map<String, Folder> folders = new TreeMap<>();
        for (Song song : getAllSongs(context)) {
            String parent = parentOf(song);
            if (parent != null && !folders.containsKey(parent)) {
                folders.put(parent, new Folder(new File(parent).getName(), parent));
            }
        }
        return new ArrayList<>(folders.values());
    }

    public static List<Song> getSongsInFolder(Context context, String folderPath) {
        List<Song> songs = new ArrayList<>();
        for (Song song : getAllSongs(context)) {
            // Only the exact parent matches, so "/music/x/c.mp3", whose parent is "/music/x", is
            // not in "/music".
            if (TextUtils.equals(parentOf(song), folderPath)) {
                songs.add(song);
            }
        }
        return songs;
    }

    public static List<Song> searchSongs(Context context, String query) {
        // A null or empty query returns a new empty list without touching the media store.
        if (TextUtils.isEmpty(query)) {
            return new ArrayList<>();
        }
        // The text is wrapped for a substring match, so "love" becomes "%love%". It is bound as an
        // argument, though any % or _ typed in it still acts as a LIKE wildcard.
        return musicSongs(context, MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + query + "%"}, MediaStore.Audio.Media.TITLE);
    }

    public static Uri getAlbumArt(long albumId) {
        // Builds the store's album-art URI from the id alone, without checking that any art exists
        // for it.
        return Uri.parse("content://media/external/audio/albumart/" + albumId);
    }

    // the picture embedded in the file, or null
    public static byte[] getAlbumArtFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure, such as a missing or unreadable file, ends in the catch and returns
            // null.
            retriever.setDataSource(path);
            return retriever.getEmbeddedPicture();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // release may throw as well; that is swallowed so the result from the try still
                // returns.
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /**
     * The songs, shuffled, become the queue and the first one plays.
     */
    public static void shuffleSongs(Context context, List<Song> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Shuffling a copy leaves the caller's list in its original order.
        List<Song> shuffled = new ArrayList<>(songs);
        Collections.shuffle(shuffled);
        // The queue is set and the position reset to 0 before playback starts, so the first
        // shuffled song is the one that plays.
        MusicUtils.setQueue(context, shuffled);
        PlayerUtils.setPosition(context, 0);
        MusicUtils.startPlayback(context);
    }

    /**
     * Inserts the songs right after the playing one.
     */
    public static void playNext(Context context, List<Song> songs) {
        List<Song> queue = MusicUtils.getPlaylistSongs(context);
        // With an empty queue the songs become the whole queue, starting at index 0.
        if (queue.isEmpty()) {
            PlayerUtils.setPosition(context, 0);
            MusicUtils.setQueue(context, songs);
            return;
        }
        // Inserts after the stored position, capped at the queue size. Position 2 in a 5-song
        // queue inserts at 3; a stored 9 appends at 5; Math.max below turns a negative index into
        // 0.
        int index = Math.min(PlayerUtils.getPosition(context) + 1, queue.size());
        queue.addAll(Math.max(index, 0), songs);
        MusicUtils.setQueue(context, queue);
    }

    public static void addToQueue(Context context, List<Song> songs) {
        List<Song> queue = MusicUtils.getPlaylistSongs(context);
        // Appended at the end; the stored position is left unchanged.
        queue.addAll(songs);
        MusicUtils.setQueue(context, queue);
    }

    public static List<Playlist> getPlaylists(Context context) {
        PlaylistManager manager = new PlaylistManager(context);
        // The manager is opened for this one read and closed before the list is returned.
        manager.open();
        List<Playlist> playlists = manager.getPlaylists();
        manager.close();
        return playlists;
    }

    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        PlaylistManager manager = new PlaylistManager(context);
        manager.open();
        List<Song> songs = manager.getSongs(playlistId);
        manager.close();
        return songs;
    }

    /**
     * Returns "PLAYLIST_EXISTS", "PLAYLIST_CREATE_ERROR" or the new playlist's id.
     */
    public static String createPlaylist(Context context, String name) {
        PlaylistManager manager = new PlaylistManager(context);
        manager.open();
        String result;
        // An existing name returns "PLAYLIST_EXISTS" without creating anything. An id of -1 from
        // the manager maps to "PLAYLIST_CREATE_ERROR"; otherwise the id is returned as decimal
        // text. Callers should compare against the two markers before parsing.
        if (manager.hasPlaylist(name)) {
            result = "PLAYLIST_EXISTS";
        } else {
            long id = manager.createPlaylist(name);
            result = id == -1 ? "PLAYLIST_CREATE_ERROR" : String.valueOf(id);
        }
        manager.close();
        return result;
    }

    public static String addToFavorites(Context context, Song song) {
        PlaylistManager manager = new PlaylistManager(context);
        manager.open();
        // The manager's result string is passed through unchanged.
        String result = manager.addSong(context, song, PlaylistManager.FAVORITES_ID);
        manager.close();
        return result;
    }

    public static boolean removeFromFavorites(Context context, Song song) {
        PlaylistManager manager = new PlaylistManager(context);
        manager.open();
        // Removes by song id from the favourites playlist only.
        boolean removed = manager.removeSong(song.getId(), PlaylistManager.FAVORITES_ID);
        manager.close();
        return removed;
    }
}
