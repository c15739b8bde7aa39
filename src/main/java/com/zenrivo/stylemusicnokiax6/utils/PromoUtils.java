package com.zenrivo.stylemusicnokiax6.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Picks the form of the promo dialog that the main screen shows on each start.
 */
public final class PromoUtils {

    private static final String LAUNCH_COUNT = "promo_launch_count";

    private PromoUtils() {
    }

    /**
     * Counts this start and answers true on every second one, so the two dialog forms take turns.
     */
    public static boolean useAlternateDialog(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(LAUNCH_COUNT, launches).apply();
        return launches % 2 == 0;
    }
}
