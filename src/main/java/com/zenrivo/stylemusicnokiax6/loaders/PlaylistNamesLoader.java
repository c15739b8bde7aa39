package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import java.util.ArrayList;

import us.music.loader.BaseLoader;
import us.music.util.PreferenceUtils;

public final class PlaylistNamesLoader extends BaseLoader {
    private int type;

    @Override
    public Object loadInBackground() {
        ArrayList<String> playlists;
        // Type 0 selects the primary names; any other value selects the secondary names.
        if (type == 0) {
            PreferenceUtils.getInstance(getContext());
            playlists = PreferenceUtils.getBlacklistedPaths(getContext());
        } else {
            PreferenceUtils.getInstance(getContext());
            playlists = PreferenceUtils.getExcludedFolders(getContext());
        }
        // This never returns null, so consumers can iterate the result without a check.
        if (playlists == null)
            playlists = new ArrayList<>(0);
        return playlists;
    }

    public PlaylistNamesLoader(Context context, int type) {
        super(context);
        this.type = type;
    }
}
