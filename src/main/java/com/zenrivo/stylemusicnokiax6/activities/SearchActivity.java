/*
 * Runs one combined search for the "query" extra through SearchResultsLoader and shows its rows in
 * a RowAdapter, with the reported song count as the action bar subtitle. Each load also copies the
 * Song rows into songs, so a tapped song plays within the found songs only. Other row types open
 * their browse screens.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.loaders.SearchResultsLoader;
import com.zenrivo.stylemusicnokiax6.models.SearchResults;
import com.zenrivo.stylemusicnokiax6.ui.RowAdapter;
import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Album;
import us.music.models.Artist;
import us.music.models.Playlist;
import us.music.models.Song;
import us.music.utils.SongUtils;

/**
 * The songs, albums, artists and playlists that match "query", in titled sections. A song plays
 * the found songs from there; an album or playlist opens its songs, an artist its albums.
 */
public class SearchActivity extends BaseMusicServiceActivity implements
        LoaderManager.LoaderCallbacks<Object>, RowAdapter.OnRowClickListener {

    private RowAdapter adapter;
    /**
     * Holds only the Song rows of the latest results, in row order, and is cleared on every load.
     */
    private final List<Song> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = setupListScreen(getIntent().getStringExtra("query"));
        adapter = new RowAdapter(this);
        list.setAdapter(adapter);
        initPlaybackHelper();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new SearchResultsLoader(this, getIntent().getStringExtra("query"));
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        SearchResults results = (SearchResults) data;
        songs.clear();
        // For example, rows [song a, album x, song b] give songs [a, b], so tapping b plays from
        // index 1.
        for (Object row : results.rows) {
            if (row instanceof Song) {
                songs.add((Song) row);
            }
        }
        adapter.setRows(results.rows);
        // The subtitle uses results.songCount, not the size of songs.
        getSupportActionBar().setSubtitle(getString(R.string.browse_song_count, results.songCount));
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onRowClick(Object row, int position) {
        // A row of any other type does nothing.
        if (row instanceof Song) {
            MusicUtils.playAll(musicService, SongUtils.getIds(songs), 0, songs.indexOf(row));
        } else if (row instanceof Album) {
            Album album = (Album) row;
            browseTracks(album.getId(), album.getName(), album.getArtist());
        } else if (row instanceof Artist) {
            browseAlbums(((Artist) row).getId(), ((Artist) row).getName());
        } else if (row instanceof Playlist) {
            // No album or genre extra is passed, so BrowseTrackActivity titles the screen with
            // "playlist" and loads by playlist_id.
            startActivity(new Intent(this, BrowseTrackActivity.class)
                    .putExtra("playlist_id", ((Playlist) row).getId())
                    .putExtra("playlist", ((Playlist) row).getName()));
        }
    }
}
