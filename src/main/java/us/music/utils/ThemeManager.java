package us.music.utils;

/**
 * The base theme and theme colour for the navigation drawer, read again on each getInstance().
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    public boolean darkTheme;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        INSTANCE.darkTheme = ThemeColors.current().isDarkTheme();
        return INSTANCE;
    }

    public int getPrimaryColor() {
        return ThemeColors.current().getBackgroundColor();
    }
}
