package us.music.util;

/**
 * Song lengths as text.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** @return "m:ss", or "h:mm:ss" from one hour on, for a length in milliseconds */
    public static String formatDuration(int millis) {
        return us.music.utils.TimeUtils.format(millis);
    }
}
