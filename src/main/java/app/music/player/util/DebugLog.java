/*
 * Writes debug-level lines to logcat, all under one tag so they filter together.
 */
package app.music.player.util;

import android.util.Log;

/**
 * Debug output to logcat.
 */
public class DebugLog {

    private static final String TAG = "MusicPlayer";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
