package com.zenrivo.stylemusicnokiax6.activities;

import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import us.music.utils.TimeUtils;

/**
 * Fills both the seek bar and the time label from a single MusicUtils.getDuration read, so the two
 * show the same value.
 */
final class PlayQueueActivity$7 implements Runnable {
    final PlayQueueActivity activity;

    PlayQueueActivity$7(PlayQueueActivity playqueueactivity) {
        activity = playqueueactivity;
    }

    @Override
    public final void run() {
        int i = MusicUtils.getDuration(activity.getMusicService());
        activity.songProgress.setProgress(i);
        activity.currentDurationView.setText(TimeUtils.format(i));
    }
}
