/*
 * Gathers the app's playback helpers: an in-memory play queue, commands sent to SongService as
 * intent actions, repeat and shuffle modes kept through PrefUtils, and the favourites lookup in
 * PlaylistManager. It also supplies the colour themes and the recent-songs list. Changes the UI
 * must show (queue, repeat, shuffle) are followed by sendMessage, which posts codes to the static
 * handlers of MainActivity and EdgeScreenService. The current song and recent ids are read and
 * written through PrefUtils, while the queue lives only in a static field.
 */
package app.music.player.helper;

import android.content.Context;
import android.content.Intent;

import com.bs.mp3player.bean.Song;
import com.bs.mp3player.bean.ThemeInfo;
import com.bs.mp3player.service.EdgeScreenService;
import com.bs.mp3player.service.SongService;
import com.bs.mp3player.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.player.data.PlaylistManager;
import app.music.player.util.FileUtils;
import app.music.player.util.PrefUtils;

import musicplayer.voice.sound.hdvoice.promusic.R;

/**
 * The play queue, player commands sent to SongService, repeat/shuffle, favourites and themes.
 */
public class MusicUtils {

    /**
     * Replaced wholesale by setQueue and only copied out by getPlaylistSongs, so no caller holds
     * this list itself.
     */
    private static ArrayList<Song> queue = new ArrayList<>();

    /**
     * Records the song as current and recently played; playback is started elsewhere.
     */
    public static void playSong(Context context, Song song) {
        PrefUtils.setCurrentSong(context, song);
        PrefUtils.addRecentId(context, song.getId());
    }

    public static void setQueue(Context context, List<Song> songs) {
        // Copies the caller's list so later changes to it leave the queue unchanged; a null list
        // throws a NullPointerException here.
        queue = new ArrayList<>(songs);
        // Asks MainActivity to update its fragments and the edge screen to refresh its playlist
        // view.
        sendMessage(MainActivity.MSG_UPDATE_FRAGMENTS, EdgeScreenService.MSG_REFRESH_PLAYLIST);
    }

    // a copy the caller may change
    public static List<Song> getPlaylistSongs(Context context) {
        return new ArrayList<>(queue);
    }

    private static void sendAction(Context context, String action) {
        // Each command is only an action string on an intent; startService delivers it to
        // SongService and starts the service if needed.
        context.startService(new Intent(context, SongService.class).setAction(action));
    }

    public static void startPlayback(Context context) {
        sendAction(context, "ACTION_PLAY");
    }

    public static void togglePlayPause(Context context) {
        sendAction(context, "ACTION_TOGGLE");
    }

    public static void playNext(Context context) {
        sendAction(context, "ACTION_NEXT");
    }

    public static void playPrevious(Context context) {
        sendAction(context, "ACTION_PREVIOUS");
    }

    // 0 none -> 1 one -> 2 all -> 0
    public static void toggleRepeat(Context context) {
        // Cycles with modulo 3: from 2 the next value is (2 + 1) % 3 = 0.
        PrefUtils.setRepeatMode(context, (getRepeatMode(context) + 1) % 3);
        // Both handlers receive MainActivity's repeat code, the edge screen included.
        sendMessage(MainActivity.MSG_UPDATE_REPEAT, MainActivity.MSG_UPDATE_REPEAT);
    }

    public static void toggleShuffle(Context context) {
        // Reads the stored flag and writes its inverse; isShuffleOn reports the new value
        // afterwards.
        PrefUtils.setShuffleOn(context, !isShuffleOn(context));
        sendMessage(MainActivity.MSG_UPDATE_SHUFFLE, MainActivity.MSG_UPDATE_SHUFFLE);
    }

    public static int getRepeatMode(Context context) {
        return PrefUtils.getRepeatMode(context);
    }

    public static boolean isShuffleOn(Context context) {
        return PrefUtils.isShuffleOn(context);
    }

    public static boolean isFavorite(Context context, Song song) {
        // A manager is opened and closed on every call, so each lookup opens the database anew.
        PlaylistManager manager = new PlaylistManager(context);
        manager.open();
        boolean favorite = manager.hasSong(song.getId(), PlaylistManager.FAVORITES_ID);
        manager.close();
        return favorite;
    }

    // colour, then its dark variant for every background
    private static ThemeInfo theme(int color, int dark) {
        // ThemeInfo receives the base colour followed by four colour resources, each set to the
        // dark variant.
        return new ThemeInfo(color, dark, dark, dark, dark);
    }

    public static ArrayList<ThemeInfo> getThemes() {
        ArrayList<ThemeInfo> themes = new ArrayList<>();
        // List order fixes the theme indexes stored through PrefUtils (0 blue, 1 red, 2 green, 3
        // purple); reordering changes which theme a saved index selects.
        themes.add(theme(R.color.theme_blue, R.color.theme_blue_dark));
        themes.add(theme(R.color.theme_red, R.color.theme_red_dark));
        themes.add(theme(R.color.theme_green, R.color.theme_green_dark));
        themes.add(theme(R.color.theme_purple, R.color.theme_purple_dark));
        return themes;
    }

    // the stored theme, its index clamped into the list
    public static ThemeInfo getThemeInfo(Context context) {
        ArrayList<ThemeInfo> themes = getThemes();
        // Clamps into 0..size-1: with four themes, a stored 7 gives min(7, 3) = 3 and a stored -1
        // gives max(0, -1) = 0.
        int index = Math.max(0, Math.min(PrefUtils.getThemeIndex(context), themes.size() - 1));
        return themes.get(index);
    }

    public static int getAccentColor() {
        return R.color.colorAccent;
    }

    public static Song getCurrentSong(Context context) {
        return PrefUtils.getCurrentSong(context);
    }

    // newest first; songs no longer in the media store are left out
    public static List<Song> getRecentSongs(Context context) {
        // Indexes every media-store song by id so each recent id resolves with one map lookup.
        Map<Long, Song> byId = new HashMap<>();
        for (Song song : FileUtils.getAllSongs(context)) {
            byId.put(song.getId(), song);
        }
        List<Song> recent = new ArrayList<>();
        // The output keeps the stored id order; an id listed twice would yield the song twice.
        for (long id : PrefUtils.getRecentIds(context)) {
            Song song = byId.get(id);
            if (song != null) {
                recent.add(song);
            }
        }
        return recent;
    }

    /**
     * Posts a code to MainActivity and to the edge service; a negative code is not sent.
     */
    public static void sendMessage(int mainCode, int edgeCode) {
        // Each static handler is null-checked, so with no handler set the message is dropped
        // instead of throwing.
        if (mainCode >= 0 && MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(mainCode);
        }
        if (edgeCode >= 0 && EdgeScreenService.messageHandler != null) {
            EdgeScreenService.messageHandler.sendEmptyMessage(edgeCode);
        }
    }
}
