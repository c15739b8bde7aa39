package us.music.utils;

/**
 * The colours the screens draw with, read from the settings on each call, so a changed theme
 * colour or base theme shows at the next redraw.
 */
public final class ThemeColors {

    private static final ThemeColors INSTANCE = new ThemeColors();

    private static final int TEXT_DARK = 0xFF212121;
    private static final int TEXT_LIGHT = 0xFFFFFFFF;

    private ThemeColors() {
    }

    public static ThemeColors current() {
        return INSTANCE;
    }

    public static ThemeColors getInstance() {
        return INSTANCE;
    }

    /** @return true when the dark base theme is set (false before any screen has started) */
    public boolean isDarkTheme() {
        AppPrefs prefs = AppPrefs.current();
        return prefs != null && prefs.isDarkTheme();
    }

    /** @return the theme colour */
    public int getBackgroundColor() {
        AppPrefs prefs = AppPrefs.current();
        return prefs != null ? prefs.getThemeColor() : AppPrefs.DEFAULT_THEME_COLOR;
    }

    /** @return text colour readable on the base theme's black or white */
    public int getTextColor() {
        return isDarkTheme() ? TEXT_LIGHT : TEXT_DARK;
    }

    public int getAccentColor() {
        AppPrefs prefs = AppPrefs.current();
        return prefs != null ? prefs.getAccentColor() : AppPrefs.DEFAULT_ACCENT_COLOR;
    }
}
