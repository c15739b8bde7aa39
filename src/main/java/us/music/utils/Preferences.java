package us.music.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import us.music.models.Song;

/**
 * Writes the app's default preferences, and puts songs and folders out of the library.
 */
public final class Preferences {

    private static Preferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized Preferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Preferences(app);
        }
        return instance;
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Leaves the song out of every list: the song itself is blacklisted, or with excludeFolder
     * its whole folder is excluded. The matching broadcast tells open lists to reload.
     */
    public static void addToBlacklist(Song song, AppCompatActivity activity, boolean excludeFolder) {
        String path = song.getPath();
        if (path == null) {
            return;
        }
        String folder = new File(path).getParent();
        if (excludeFolder && folder != null) {
            // The separator keeps sibling folders that share the name as a prefix in.
            BlacklistHelper.addExcludedPath(folder + File.separator + "%", activity);
            activity.sendBroadcast(new Intent(".FOLDER_EXCLUDED"));
        } else {
            BlacklistHelper.addToBlacklist(path, activity);
            activity.sendBroadcast(new Intent("MusicService.REFRESH"));
        }
    }
}
