package com.zenrivo.stylemusicnokiax6.activities;

import android.view.View;

import com.zenrivo.stylemusicnokiax6.adapters.QueueAdapter.QueueItemListener;

import us.music.models.Song;

/**
 * Forwards queue row events to the activity unchanged: tap, double tap, header binding, and moves
 * with their from and to positions.
 */
final class QueueMoveListener implements QueueItemListener {
    final PlayQueueActivity activity;

    QueueMoveListener(PlayQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDoubleTap(int position) {
        activity.onDoubleTapAction(position);
    }

    @Override
    public final void onHeaderAttached(View view) {
        activity.bindQueueHeader(view);
    }

    @Override
    public final void onQueueItemMoved(Song song, int from, int to) {
        activity.onQueueItemMoved(song, from, to);
    }

    @Override
    public final void onTap(int position) {
        activity.onTapAction(position);
    }
}
