package com.zenrivo.stylemusicnokiax6.activities;

import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import us.music.utils.TimeUtils;

/**
 * Fills both the seek bar and the time label from a single MusicUtils.getPosition read, so the two
 * show the same value.
 */
final class UiRefreshTask implements Runnable {
    final PlayQueueActivity activity;

    UiRefreshTask(PlayQueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int position = MusicUtils.getPosition(activity.getMusicService());
        activity.songProgress.setValue(position);
        activity.currentDurationView.setText(TimeUtils.format(position));
    }
}
