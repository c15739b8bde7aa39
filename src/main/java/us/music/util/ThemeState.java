package us.music.util;

import us.music.utils.ThemeColors;

/**
 * Whether the dark base theme is on, read again from the settings on each getInstance().
 */
public final class ThemeState {

    private static final ThemeState INSTANCE = new ThemeState();

    public boolean darkTheme;

    private ThemeState() {
    }

    public static ThemeState getInstance() {
        INSTANCE.darkTheme = ThemeColors.current().isDarkTheme();
        return INSTANCE;
    }
}
