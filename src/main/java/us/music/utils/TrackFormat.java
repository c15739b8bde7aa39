package us.music.utils;

import java.util.Locale;

/**
 * The playing file's length and format as text.
 */
public final class TrackFormat {

    private TrackFormat() {
    }

    /** @param millis length in milliseconds */
    public static String formatDuration(int millis) {
        return TimeUtils.format(millis);
    }

    /** @param hertz e.g. 44100, shown as "44.1 kHz" */
    public static String formatSampleRate(int hertz) {
        return String.format(Locale.US, "%.1f kHz", hertz / 1000f);
    }

    /** @param bitsPerSecond e.g. 320000, shown as "320 kbps" */
    public static String formatBitrate(int bitsPerSecond) {
        return (bitsPerSecond / 1000) + " kbps";
    }
}
