package us.music.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import us.music.utils.BlacklistHelper;

/**
 * Library settings read from the app's default preferences, and the names of the blacklisted
 * songs and excluded folders.
 */
public final class PreferenceUtils {

    private static PreferenceUtils instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PreferenceUtils(app);
        }
        return instance;
    }

    /**
     * The paths of the blacklisted songs.
     */
    public static ArrayList<String> getBlacklistedPaths(Context context) {
        return new ArrayList<>(BlacklistHelper.getBlacklist(context));
    }

    /**
     * The excluded folders, without the "%" of their stored pattern.
     */
    public static ArrayList<String> getExcludedFolders(Context context) {
        ArrayList<String> folders = new ArrayList<>();
        for (String pattern : BlacklistHelper.getExcludedPaths(context)) {
            folders.add(pattern.endsWith("%") ? pattern.substring(0, pattern.length() - 1) : pattern);
        }
        return folders;
    }

    /**
     * Whether the playing view shows the artist's image, so the queue shows artist art too.
     */
    public boolean isArtistMode() {
        return preferences.getBoolean("use_artist_image_playing_view", false);
    }

    /**
     * Whether the full-size picture embedded in the file is preferred to the media store's art.
     */
    public boolean isHighQuality() {
        return preferences.getBoolean("prefer_embedded", false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean isLetterPlaceholderEnabled() {
        return preferences.getBoolean("letter_placeholder", true);
    }
}
