package us.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import us.music.model.TabItem;
import us.music.utils.AppPrefs;

/**
 * Values the dialogs keep in the app's settings: the sleep timer and the library tabs.
 */
public final class AppPreferences {

    /** The library tabs, in their order before the user arranges them. */
    private static final String DEFAULT_TABS = "Songs:y;Albums:y;Artists:y;Genres:y;Playlists:y";

    private final AppPrefs prefs;

    private AppPreferences(AppPrefs prefs) {
        this.prefs = prefs;
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(AppPrefs.getInstance(context));
    }

    public long getLong(String key) {
        return prefs.getPreferences().getLong(key, 0L);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void put(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        edit().putInt(key, value).apply();
    }

    public void put(String key, Boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        edit().putString(key, value).apply();
    }

    /**
     * Reads "choose_tab", stored as "name:y;name:n" (y shown, n hidden), in the order saved.
     *
     * @param enabledOnly true to leave out the hidden tabs
     */
    public List<TabItem> getTabs(boolean enabledOnly) {
        String value = prefs.getPreferences().getString("choose_tab", DEFAULT_TABS);
        List<TabItem> tabs = new ArrayList<>();
        for (String entry : value.split(";")) {
            String[] parts = entry.split(":");
            boolean enabled = parts.length > 1 && "y".equals(parts[1]);
            if (enabled || !enabledOnly) {
                tabs.add(new TabItem(parts[0], enabled));
            }
        }
        return tabs;
    }

    private SharedPreferences.Editor edit() {
        return prefs.getPreferences().edit();
    }
}
