package us.music.utils;

import java.util.Locale;

/**
 * Playing times as text.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** @return "m:ss", or "h:mm:ss" from one hour on, for a time in milliseconds */
    public static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
