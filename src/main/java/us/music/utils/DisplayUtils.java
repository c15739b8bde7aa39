package us.music.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the player screen.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Reads the device's display, once. */
    public static void initDisplay() {
        us.music.util.DisplayUtils.getInstance();
    }

    public static float dpToPx(Context context, float dp) {
        return us.music.util.DisplayUtils.dpToPx(context, dp);
    }
}
