/*
 * Test helpers that poll a condition while draining the Robolectric main looper, and force a
 * RecyclerView through measure and layout so its rows exist as views that can be read or clicked.
 */
package com.zenrivo.stylemusicnokiax6.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Test help for the list screens: waits for loaders that run on background threads, and lays a
 * list out so its rows can be read and tapped.
 */
public final class ScreenLists {

    private ScreenLists() {
    }

    /**
     * Polls done up to 500 times, sleeping 10 ms and draining the main looper between checks, so
     * work posted back from a background loader gets delivered; this gives about five seconds, and
     * the final drain still runs and returns without failing if done never turns true.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
        idleMainLooper();
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    public static View row(RecyclerView list, int position) {
        // A fixed 480 by 4000 exact size lets enough rows be bound;
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, so a
        // position beyond what fits throws on the next line.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position) {
        // Assumes each row holds a TextView with the id android.R.id.text1.
        return ((TextView) row(list, position).findViewById(android.R.id.text1)).getText().toString();
    }

    public static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        // Draining after the click runs whatever the click listener posted.
        idleMainLooper();
    }
}
