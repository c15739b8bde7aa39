/*
 * Forwards a toast, given as a string resource or as text, to ToastUtils unchanged, so both forms
 * go through one display path.
 */
package us.music.util;

import android.content.Context;

import us.music.utils.ToastUtils;

/**
 * Toasts for the dialogs; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, int resId, int duration) {
        ToastUtils.show(context, resId, duration);
    }

    public static void show(Context context, String text, int duration) {
        ToastUtils.show(context, text, duration);
    }
}
