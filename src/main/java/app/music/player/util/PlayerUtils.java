/*
 * Keeps the playing song's queue index in the default shared preferences so it outlives the
 * process; 0, the first song, until first written.
 */
package app.music.player.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stores the index of the playing song in the queue.
 */
public class PlayerUtils {

    private static final String KEY_POSITION = "queue_position";

    public static void setPosition(Context context, int position) {
        // apply updates memory at once, so a getPosition right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_POSITION, position).apply();
    }

    public static int getPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_POSITION, 0);
    }
}
