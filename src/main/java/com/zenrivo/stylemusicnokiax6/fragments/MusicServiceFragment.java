/*
 * Gives fragments access to the music playback service through their host activity. onAttach keeps
 * the host as a MusicServiceProvider, and getPlaybackService asks that provider for the service
 * again on each call.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.activities.BaseMusicServiceActivity;
import com.zenrivo.stylemusicnokiax6.service.IMusicService;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;

import us.music.fragments.BaseFragment;

public abstract class MusicServiceFragment extends BaseFragment {
    private MusicServiceProvider serviceProvider;

    protected final IMusicService getPlaybackService() {
        // Returns null before onAttach, or when the host is not a BaseMusicServiceActivity, so
        // callers must check for null.
        return this.serviceProvider != null ? this.serviceProvider.getMusicService() : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes BaseMusicServiceActivity implements MusicServiceProvider; other hosts
        // leave serviceProvider null.
        if (context instanceof BaseMusicServiceActivity) {
            this.serviceProvider = (MusicServiceProvider) context;
        }
    }
}
