package app.music.player.util;

import java.util.Locale;

/**
 * Converts between milliseconds, "m:ss" text and seek bar progress (0-100).
 */
public class TimeFormatter {

    public static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    // 0 when the duration is unknown
    public static int toProgress(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, position * 100 / duration));
    }

    public static int progressToTime(int progress, int duration) {
        return (int) ((long) progress * duration / 100);
    }
}
