package us.music.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

/**
 * What the device's Android version offers the player screen.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isPreKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /** @return true where the screens draw under a translucent status bar (KitKat on) */
    public static boolean isTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isMaterial() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** @return the status bar's height in pixels, 0 when the system does not tell */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
