/*
 * Reuses BrowseTrackActivity's list, adapter and tap-to-play, swapping only the title and the
 * loader. The "query" extra is both the screen title and the text SongSearchLoader hands to
 * SearchUtils.searchSongs off the main thread.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import us.music.loaders.BaseAsyncLoader;
import us.music.utils.SearchUtils;

/**
 * The songs whose title matches "query", as one plain list; a tap plays the list from that song.
 */
public class LegacySearchActivity extends BrowseTrackActivity {

    @Override
    protected String getListTitle() {
        return getIntent().getStringExtra("query");
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Overriding this skips the playlist-id branches, so the history loaders never run here.
        return new SongSearchLoader(this, getListTitle());
    }

    static final class SongSearchLoader extends BaseAsyncLoader {

        private final String query;

        SongSearchLoader(Context context, String query) {
            super(context);
            this.query = query;
        }

        @Override
        public Object loadInBackground() {
            return SearchUtils.searchSongs(getAppContext(), query);
        }
    }
}
