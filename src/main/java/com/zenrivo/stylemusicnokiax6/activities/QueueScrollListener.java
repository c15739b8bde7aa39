/*
 * Pauses the activity's queue adapter while a scroll runs and resumes it when the scroll ends.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import us.music.listeners.SwipeCallback;

final class QueueScrollListener extends SwipeCallback {
    final PlayQueueActivity activity;

    QueueScrollListener(PlayQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollEnd() {
        // The adapter may not be set yet, so both callbacks skip when it is null.
        if (activity.queueAdapter != null) {
            activity.queueAdapter.resume();
        }
    }

    @Override
    public final void onScrollStart() {
        if (activity.queueAdapter != null) {
            activity.queueAdapter.pause();
        }
    }
}
