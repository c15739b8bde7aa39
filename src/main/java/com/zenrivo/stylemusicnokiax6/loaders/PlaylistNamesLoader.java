/*
 * Loads a list of path strings from preferences: blacklisted paths or excluded folders, depending
 * on the type given at construction.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import java.util.ArrayList;

import us.music.loader.BaseLoader;
import us.music.util.PreferenceUtils;

public final class PlaylistNamesLoader extends BaseLoader {
    private int type;

    @Override
    public Object loadInBackground() {
        ArrayList<String> paths;
        // Type 0 selects the blacklisted paths; any other value selects the excluded folders.
        if (type == 0) {
            PreferenceUtils.getInstance(getContext());
            paths = PreferenceUtils.getBlacklistedPaths(getContext());
        } else {
            PreferenceUtils.getInstance(getContext());
            paths = PreferenceUtils.getExcludedFolders(getContext());
        }
        // A null list from preferences becomes an empty one, so callers always receive a non-null
        // ArrayList.
        if (paths == null)
            paths = new ArrayList<>(0);
        return paths;
    }

    public PlaylistNamesLoader(Context context, int type) {
        super(context);
        this.type = type;
    }
}
