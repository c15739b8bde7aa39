package com.zenrivo.stylemusicnokiax6.utils;

import us.music.utils.AppPrefs;
import us.music.utils.ThemeColors;

/**
 * The base theme of the running app, read from the "base_theme" setting: "light", "dark" or
 * "transparent" (light, with see-through action and status bars).
 */
public final class ThemeUtils {

    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;

    private ThemeUtils() {
    }

    public static int getCurrentTheme() {
        return isDarkMode() ? THEME_DARK : THEME_LIGHT;
    }

    public static boolean isDarkMode() {
        return ThemeColors.current().isDarkTheme();
    }

    /** False before any screen has read the settings. */
    public static boolean isTransparentTheme() {
        AppPrefs prefs = AppPrefs.current();
        return prefs != null
                && "transparent".equals(prefs.getPreferences().getString("base_theme", "light"));
    }

    /** The setting that turns gapless playback on. */
    public static String getGaplessKey() {
        return "gapless";
    }
}
