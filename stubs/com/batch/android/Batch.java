/*
 * Stand-in for the Batch SDK (com.batch.android), which no registry serves. It is not the real SDK:
 * it only keeps the unlock listener and the activity it was started for, and never redeems an offer.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class Batch {

    private static final String TAG = "Batch";

    private static Activity startedActivity;

    private Batch() {
    }

    public static void onStart(Activity activity) {
        startedActivity = activity;
        Log.d(TAG, "started for " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    /**
     * Drops the activity and, when the activity is the unlock listener, the listener too.
     */
    public static void onDestroy(Activity activity) {
        onStop(activity);
        if (Unlock.listener == activity) {
            Unlock.listener = null;
        }
    }

    /**
     * The real SDK reads offer links from the intent; this stand-in has no offers to redeem.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "new intent " + intent + ", no offer redeemed");
    }

    public static final class Unlock {

        static BatchUnlockListener listener;

        private Unlock() {
        }

        public static void setUnlockListener(BatchUnlockListener unlockListener) {
            listener = unlockListener;
        }
    }
}
