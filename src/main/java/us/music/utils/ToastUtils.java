/*
 * Two thin wrappers over Toast.makeText, one for a string resource and one for literal text; each
 * call creates a new toast and shows it at once.
 */
package us.music.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
