package us.music.utils;

/**
 * The theme of the toolbar screens.
 */
public final class ThemePreferences {

    private static final ThemePreferences INSTANCE = new ThemePreferences();

    private ThemePreferences() {
    }

    public static ThemePreferences getInstance() {
        return INSTANCE;
    }

    /** @return the theme colour, for the action bar and status bar */
    public int getThemeColor() {
        return ThemeColors.current().getBackgroundColor();
    }
}
