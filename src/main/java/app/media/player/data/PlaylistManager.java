/*
 * Stores playlists and their songs in a local SQLite database with two tables: playlists, and
 * playlist_songs. playlist_songs is keyed by playlist id plus song id and keeps its own copy of
 * each song's title, artist, album id, duration and path. A caller constructs the manager, calls
 * open() to obtain the writable database, then uses the query and update methods, then calls
 * close(). DbHelper creates the schema the first time the file is opened and seeds row 1 as the
 * favourites playlist, which FAVORITES_ID refers to. addSong, hasSong and hasPlaylist share the
 * private count helper.
 */
package app.media.player.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bs.mp3player.bean.Playlist;
import com.bs.mp3player.bean.Song;

import java.util.ArrayList;
import java.util.List;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * Playlists and their songs in the app's own SQLite database; playlist 1 is the favourites.
 */
public class PlaylistManager {

    /**
     * Matches the _id that DbHelper.onCreate inserts explicitly for the favourites row, so this
     * value does not depend on AUTOINCREMENT.
     */
    public static final long FAVORITES_ID = 1;

    private DbHelper dbHelper;
    /**
     * Set only by open(); every query and update method reads it, so open() must be called before
     * any of them.
     */
    private SQLiteDatabase db;

    public PlaylistManager(Context context) {
        dbHelper = new DbHelper(context);
    }

    public PlaylistManager open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes the database that open() obtained from it.
        dbHelper.close();
    }

    /**
     * Returns "ADD_SONG_ERROR", "ADD_SONG_AVAILABLE" (already in the playlist) or "ADD_SONG_SUCCESS".
     */
    public String addSong(Context context, Song song, long playlistId) {
        // Checked first because the composite primary key on (playlist_id, song_id) makes a second
        // insert of the same pair fail; a repeat therefore reports ADD_SONG_AVAILABLE rather than
        // ADD_SONG_ERROR.
        if (hasSong(song.getId(), playlistId)) {
            return "ADD_SONG_AVAILABLE";
        }
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("song_id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("album_id", song.getAlbumId());
        values.put("duration", song.getDuration());
        values.put("path", song.getPath());
        // SQLiteDatabase.insert returns -1 on failure and the new rowid otherwise, which maps onto
        // the two remaining result strings.
        return db.insert("playlist_songs", null, values) == -1 ? "ADD_SONG_ERROR" : "ADD_SONG_SUCCESS";
    }

    public List<Playlist> getPlaylists() {
        List<Playlist> playlists = new ArrayList<>();
        // Ordering by _id lists playlists by creation, so favourites (id 1) comes first when
        // present.
        Cursor cursor = db.query("playlists", new String[]{"_id", "name"}, null, null, null, null, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: 0 is _id, 1 is name.
                playlists.add(new Playlist(cursor.getString(1), cursor.getLong(0)));
            }
            cursor.close();
        }
        return playlists;
    }

    // the new id, or -1
    public long createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Because name is UNIQUE, inserting an existing name fails and returns -1; hasPlaylist
        // lets a caller check before trying.
        return db.insert("playlists", null, values);
    }

    public boolean hasPlaylist(String name) {
        return count("playlists", "name = ?", new String[]{name}) > 0;
    }

    // in the order they were added
    public List<Song> getSongs(long playlistId) {
        List<Song> songs = new ArrayList<>();
        // The playlist id is bound as a string; the column's INTEGER affinity converts it for the
        // comparison, so "5" matches 5.
        Cursor cursor = db.query("playlist_songs",
                new String[]{"song_id", "title", "artist", "album_id", "duration", "path"},
                "playlist_id = ?", new String[]{String.valueOf(playlistId)}, null, null, "rowid");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 5 follow the projection order song_id, title, artist, album_id,
                // duration, path, which is also the argument order passed to Song here.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getString(5)));
            }
            cursor.close();
        }
        return songs;
    }

    public boolean hasSong(long songId, long playlistId) {
        return count("playlist_songs", "playlist_id = ? AND song_id = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(songId)}) > 0;
    }

    public boolean removeSong(long songId, long playlistId) {
        // delete returns the number of rows removed; with the composite key that is 0 or 1, so
        // false means the song was not in that playlist.
        return db.delete("playlist_songs", "playlist_id = ? AND song_id = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(songId)}) > 0;
    }

    private int count(String table, String selection, String[] args) {
        // Only rowid is selected because just the row count is used; a null cursor counts as zero
        // matches.
        Cursor cursor = db.query(table, new String[]{"rowid"}, selection, args, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Creates the two tables and the favourites playlist.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        private Context context;

        DbHelper(Context context) {
            // File playlists.db at schema version 1; SQLiteOpenHelper runs onCreate when the file
            // is first created and onUpgrade only when this version number is raised.
            super(context, "playlists.db", null, 1);
            // Kept so onCreate can read the localized favourites name.
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
            // The composite primary key allows each song at most once per playlist.
            db.execSQL("CREATE TABLE playlist_songs (playlist_id INTEGER, song_id INTEGER, title TEXT,"
                    + " artist TEXT, album_id INTEGER, duration INTEGER, path TEXT,"
                    + " PRIMARY KEY (playlist_id, song_id))");
            ContentValues values = new ContentValues();
            values.put("_id", FAVORITES_ID);
            // The name is taken from the string resource in the locale active at creation and
            // stored, so getPlaylists later returns that stored text.
            values.put("name", context.getString(R.string.favorites));
            db.insert("playlists", null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // only version 1 exists
        }
    }
}
