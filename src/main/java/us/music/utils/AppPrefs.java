package us.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import us.music.util.ColorUtils;

/**
 * The app's settings. Every preference class of the library reads and writes the app's default
 * SharedPreferences through this one, so a value one of them writes the others read, and a
 * listener registered on {@link #getPreferences()} sees every change.
 */
public final class AppPrefs {

    static final String THEME_COLOR = "theme_color";
    static final String THEME_POSITION = "theme_color_position";
    static final String ACCENT_COLOR = "accent_color";
    static final String ACCENT_POSITION = "accent_color_position";
    static final String BASE_THEME = "base_theme";
    /** The purchase flag. Nothing in the app sets it, so the app runs unpaid. */
    static final String PRO_VERSION = "pro_version";

    /** The colours used before one is picked, and their positions in the settings' colour lists. */
    static final int DEFAULT_THEME_POSITION = 1;
    static final int DEFAULT_THEME_COLOR = ColorUtils.PALETTE[DEFAULT_THEME_POSITION];
    static final int DEFAULT_ACCENT_POSITION = 7;
    static final int DEFAULT_ACCENT_COLOR = 0xFFFF4081;

    private static AppPrefs instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AppPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppPrefs(app);
        }
        return instance;
    }

    /**
     * @return the instance of the running app, or null while nothing has asked for one with a
     * context yet
     */
    public static synchronized AppPrefs current() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isProVersion() {
        return preferences.getBoolean(PRO_VERSION, false);
    }

    public boolean getBoolean(String key, Boolean def) {
        return preferences.getBoolean(key, def);
    }

    /**
     * Reads an int that may be stored as a String, as a settings screen's list preference
     * stores its values.
     */
    public int getInt(String key, int def) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** @return true when the "base_theme" setting is the dark one */
    public boolean isDarkTheme() {
        return "dark".equals(preferences.getString(BASE_THEME, "light"));
    }

    public int getThemeColor() {
        return preferences.getInt(THEME_COLOR, DEFAULT_THEME_COLOR);
    }

    public int getThemePosition() {
        return preferences.getInt(THEME_POSITION, DEFAULT_THEME_POSITION);
    }

    public int getAccentColor() {
        return preferences.getInt(ACCENT_COLOR, DEFAULT_ACCENT_COLOR);
    }

    public int getAccentPosition() {
        return preferences.getInt(ACCENT_POSITION, DEFAULT_ACCENT_POSITION);
    }

    /** Stores the theme colour and its position in the settings screen's colour list. */
    public void setThemeColor(int color, int position) {
        preferences.edit().putInt(THEME_COLOR, color).putInt(THEME_POSITION, position).apply();
    }

    public void setAccentColor(int color, int position) {
        preferences.edit().putInt(ACCENT_COLOR, color).putInt(ACCENT_POSITION, position).apply();
    }
}
