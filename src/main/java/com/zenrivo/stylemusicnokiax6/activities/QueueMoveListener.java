package com.zenrivo.stylemusicnokiax6.activities;

import android.view.View;

import com.zenrivo.stylemusicnokiax6.adapters.QueueAdapter.QueueItemListener;

import us.music.models.Song;

/**
 * Forwards queue row events to the activity unchanged: tap, double tap, header binding, and moves
 * with their positions i and j.
 */
final class QueueMoveListener implements QueueItemListener {
    final PlayQueueActivity activity;

    QueueMoveListener(PlayQueueActivity playqueueactivity) {
        activity = playqueueactivity;
    }

    @Override
    public final void onDoubleTap(int i) {
        activity.onDoubleTapAction(i);
    }

    @Override
    public final void onHeaderAttached(View view) {
        activity.bindQueueHeader(view);
    }

    @Override
    public final void onQueueItemMoved(Song song, int i, int j) {
        activity.onQueueItemMoved(song, i, j);
    }

    @Override
    public final void onTap(int i) {
        activity.onTapAction(i);
    }
}
