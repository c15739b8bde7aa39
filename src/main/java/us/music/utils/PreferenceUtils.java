package us.music.utils;

import android.content.Context;
import android.net.Uri;

import us.music.util.ColorUtils;

/**
 * Settings of the settings screens and of the SD card access.
 */
public final class PreferenceUtils {

    private static PreferenceUtils instance;

    private final AppPrefs prefs;
    private boolean navBarColor;

    private PreferenceUtils(AppPrefs prefs) {
        this.prefs = prefs;
    }

    public static synchronized PreferenceUtils get(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        if (instance == null || instance.prefs != prefs) {
            instance = new PreferenceUtils(prefs);
            init();
        }
        return instance;
    }

    /** Reads the cached settings again; call after get(Context). */
    public static synchronized void init() {
        instance.navBarColor = instance.prefs.getPreferences().getBoolean("tinted_navigation_bar", false);
    }

    public String getSetting(String key, String def) {
        return prefs.getPreferences().getString(key, def);
    }

    /** Keeps the tree URI of the SD card the user granted access to. */
    public void saveSdUri(Uri uri) {
        prefs.getPreferences().edit().putString("external_sd_uri", uri.toString()).apply();
    }

    /**
     * @param defPosition position in the colour palette of the colour used before one is picked
     * @return the theme colour
     */
    public int getThemeColor(String defPosition) {
        return prefs.getPreferences().getInt(AppPrefs.THEME_COLOR,
                ColorUtils.PALETTE[Integer.parseInt(defPosition)]);
    }

    /** @return true when the navigation bar takes the theme colour (as of the last init()) */
    public boolean useNavBarColor() {
        return navBarColor;
    }
}
