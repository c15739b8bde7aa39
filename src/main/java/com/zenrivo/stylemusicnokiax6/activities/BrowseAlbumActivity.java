/*
 * Lists one artist's albums. onCreate sets up the list screen and starts loader 0, whose
 * ArtistAlbumsLoader reads the artist's songs off the main thread and groups them into Album rows.
 * onLoadFinished hands those rows to the RowAdapter, and a tapped row starts BrowseTrackActivity
 * with the album's id, name and artist.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.ui.RowAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.music.loaders.BaseAsyncLoader;
import us.music.models.Album;
import us.music.models.Song;
import us.music.utils.SongUtils;

/**
 * The albums of the artist "artist_id" (titled "artist"); an album opens its songs.
 */
public class BrowseAlbumActivity extends BaseMusicActivity implements
        LoaderManager.LoaderCallbacks<Object>, RowAdapter.OnRowClickListener {

    private RowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = setupListScreen(getIntent().getStringExtra("artist"));
        adapter = new RowAdapter(this);
        list.setAdapter(adapter);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // A missing "artist_id" extra gives -1, which the loader still puts into its ARTIST_ID
        // selection.
        return new ArtistAlbumsLoader(this, getIntent().getLongExtra("artist_id", -1));
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        adapter.setRows((List<?>) data);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onRowClick(Object row, int position) {
        // The cast holds because ArtistAlbumsLoader is the only source of rows, and it builds only
        // Album objects.
        Album album = (Album) row;
        // Passing "album_id" makes BrowseTrackActivity take its title from "album" and load the
        // songs by album.
        startActivity(new Intent(this, BrowseTrackActivity.class)
                .putExtra("album_id", album.getId())
                .putExtra("album", album.getName())
                .putExtra("artist", album.getArtist()));
    }

    /** The albums of the artist's songs, by album name, each with the number of those songs. */
    static final class ArtistAlbumsLoader extends BaseAsyncLoader {

        private final long artistId;

        ArtistAlbumsLoader(Context context, long artistId) {
            super(context);
            this.artistId = artistId;
        }

        @Override
        public Object loadInBackground() {
            // A LinkedHashMap keeps the albums in the order their first song comes back, so the
            // rows follow the query's ordering rather than the album ids.
            Map<Long, List<Song>> albums = new LinkedHashMap<>();
            for (Song song : SongUtils.getSongs(getAppContext(), MediaStore.Audio.Media.ARTIST_ID + " = ?",
                    new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.ALBUM)) {
                if (!albums.containsKey(song.getAlbumId())) {
                    albums.put(song.getAlbumId(), new ArrayList<Song>());
                }
                albums.get(song.getAlbumId()).add(song);
            }
            List<Album> rows = new ArrayList<>();
            for (List<Song> songs : albums.values()) {
                // Each list got its first song when it was created, so get(0) never fails. For
                // songs in albums 7, 7 and 3 this yields Album(7, ..., 2), then Album(3, ..., 1).
                Song first = songs.get(0);
                rows.add(new Album(first.getAlbumId(), first.getAlbum(), first.getArtist(), songs.size()));
            }
            return rows;
        }
    }
}
