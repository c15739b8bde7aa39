package us.music.util;

import android.util.Log;

/**
 * Keeps count of the artwork loads that show a letter placeholder while they run.
 */
public final class PlaceholderUtils {

    private static int letterPlaceholders;

    private PlaceholderUtils() {
    }

    public static synchronized void onLetterPlaceholderUsed() {
        letterPlaceholders++;
        Log.v("PlaceholderUtils", "letter placeholders shown: " + letterPlaceholders);
    }
}
