/*
 * Searches songs, albums, artists and playlists off the main thread and packs the hits into one
 * flat list for a sectioned display. loadInBackground queries SearchUtils for each kind in turn,
 * using the stored query and the app context. It appends each non-empty group after its localized
 * heading, so heading strings and model objects share one List<Object>. The result is wrapped in
 * SearchResults together with the song count.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.models.SearchResults;

import java.util.ArrayList;
import java.util.List;

import us.music.loaders.BaseAsyncLoader;
import us.music.models.Album;
import us.music.models.Artist;
import us.music.models.Playlist;
import us.music.models.Song;
import us.music.utils.SearchUtils;

public final class SearchResultsLoader extends BaseAsyncLoader {
    /**
     * Fixed at construction and reused by every load.
     */
    private String query;

    // Each non-empty group is added as a section title followed by its items
    @Override
    public final Object loadInBackground() {
        List<Object> searchResults = new ArrayList<>();
        List<Song> songs = SearchUtils.searchSongs(getAppContext(), query);
        if (songs != null && !songs.isEmpty()) {
            searchResults.add(getAppContext().getString(R.string.songs));
            searchResults.addAll(songs);
        }
        List<Album> albums = SearchUtils.searchAlbums(getAppContext(), query);
        if (albums != null && !albums.isEmpty()) {
            searchResults.add(getAppContext().getString(R.string.albums));
            searchResults.addAll(albums);
        }
        List<Artist> artists = SearchUtils.searchArtists(getAppContext(), query);
        if (artists != null && !artists.isEmpty()) {
            searchResults.add(getAppContext().getString(R.string.artists));
            searchResults.addAll(artists);
        }
        List<Playlist> playlists = SearchUtils.searchPlaylists(getAppContext(), query);
        if (playlists != null && !playlists.isEmpty()) {
            searchResults.add(getAppContext().getString(R.string.playlists));
            searchResults.addAll(playlists);
        }
        // The second argument is the number of songs, or 0 if the song search returned null. For
        // example, 3 songs and 2 albums give a list of 7 entries (two headings plus five items)
        // with a count of 3.
        return new SearchResults(searchResults, songs != null ? songs.size() : 0);
    }

    public SearchResultsLoader(Context context, String query) {
        super(context);
        this.query = query;
    }
}
