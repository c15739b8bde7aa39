package us.music.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dp to pixels for the display the app runs on.
 */
public final class DisplayUtils {

    private static DisplayUtils instance;

    private final DisplayMetrics metrics;

    private DisplayUtils(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    /** @return the converter for the device's display, read once */
    public static synchronized DisplayUtils getInstance() {
        if (instance == null) {
            instance = new DisplayUtils(Resources.getSystem().getDisplayMetrics());
        }
        return instance;
    }

    /** Converts with the context's display, or the device's when there is no context. */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics() : getInstance().metrics;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
