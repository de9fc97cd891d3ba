/*
 * Reads and writes settings and player state in the default shared preferences, each under its own
 * string key with a default for when it was never set. The current song is stored as six separate
 * keys and rebuilt into a Song. The recently played list is kept as one comma-separated string of
 * song ids. Every write uses apply.
 */
package app.music.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bs.mp3player.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and player state kept in the default shared preferences.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getNotificationId(Context context) {
        // Starts at 1 when unset; AppUtils.startForeground stores the next value after each start.
        return prefs(context).getInt("notification_id", 1);
    }

    public static void setNotificationId(Context context, int id) {
        prefs(context).edit().putInt("notification_id", id).apply();
    }

    public static int getThemeIndex(Context context) {
        // Defaults to 0, the first theme in the list.
        return prefs(context).getInt("theme_index", 0);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt("theme_index", index).apply();
    }

    public static boolean isAlarmOn(Context context) {
        return prefs(context).getBoolean("alarm_on", false);
    }

    public static void setAlarmOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("alarm_on", on).apply();
    }

    public static int getAlarmMinutes(Context context) {
        // Defaults to 1 minute until the user sets one.
        return prefs(context).getInt("alarm_minutes", 1);
    }

    public static void setAlarmMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("alarm_minutes", minutes).apply();
    }

    public static long getAlarmTime(Context context) {
        // 0 means no alarm time has been stored.
        return prefs(context).getLong("alarm_time", 0);
    }

    public static void setAlarmTime(Context context, long time) {
        prefs(context).edit().putLong("alarm_time", time).apply();
    }

    // 0 none, 1 one, 2 all
    public static int getRepeatMode(Context context) {
        // Defaults to 0, no repeat.
        return prefs(context).getInt("repeat_mode", 0);
    }

    public static void setRepeatMode(Context context, int mode) {
        prefs(context).edit().putInt("repeat_mode", mode).apply();
    }

    public static boolean isShuffleOn(Context context) {
        return prefs(context).getBoolean("shuffle_on", false);
    }

    public static void setShuffleOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("shuffle_on", on).apply();
    }

    public static void setCurrentSong(Context context, Song song) {
        // All six fields go into one editor, so they are applied together.
        prefs(context).edit()
                .putLong("song_id", song.getId())
                .putString("song_title", song.getTitle())
                .putString("song_artist", song.getArtist())
                .putLong("song_album_id", song.getAlbumId())
                .putLong("song_duration", song.getDuration())
                .putString("song_path", song.getPath())
                .apply();
    }

    // null when no song was ever played
    public static Song getCurrentSong(Context context) {
        SharedPreferences p = prefs(context);
        // Only the presence of song_id decides; any other missing key falls back to "" or 0.
        if (!p.contains("song_id")) {
            return null;
        }
        return new Song(p.getLong("song_id", 0), p.getString("song_title", ""),
                p.getString("song_artist", ""), p.getLong("song_album_id", 0),
                p.getLong("song_duration", 0), p.getString("song_path", ""));
    }

    public static void addRecentId(Context context, long id) {
        List<Long> ids = getRecentIds(context);
        // Boxing picks List.remove(Object), so the id is removed as a value, not used as an index.
        // Then it goes to the front, so "3,8,5" plus 5 becomes "5,3,8".
        ids.remove(Long.valueOf(id));
        ids.add(0, id);
        prefs(context).edit().putString("recent_ids", TextUtils.join(",", ids)).apply();
    }

    // newest first
    public static List<Long> getRecentIds(Context context) {
        List<Long> ids = new ArrayList<>();
        String text = prefs(context).getString("recent_ids", "");
        // TextUtils.split returns an empty array for "", so an unset key gives an empty list.
        for (String part : TextUtils.split(text, ",")) {
            ids.add(Long.parseLong(part));
        }
        return ids;
    }
}
