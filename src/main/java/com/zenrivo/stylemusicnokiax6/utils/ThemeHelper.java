package com.zenrivo.stylemusicnokiax6.utils;

import android.app.Activity;

import com.zenrivo.stylemusicnokiax6.activities.PlayQueueActivity;

/**
 * Gives the attached player screen its theme's status bar back after the expanded player made it
 * see-through.
 */
public final class ThemeHelper {

    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** The attached screen's status bar shows the theme colour again, fully drawn. */
    public void restoreStatusBar(Activity activity) {
        if (activity != this.activity || !(activity instanceof PlayQueueActivity)) {
            return;
        }
        PlayQueueActivity player = (PlayQueueActivity) activity;
        player.applyThemeColor(player.getPrimaryColor());
        player.setStatusBarAlpha(255);
    }

    public void release() {
        activity = null;
    }
}
