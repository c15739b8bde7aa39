/*
 * Builds one escaped LIKE pattern from the user's query and runs it against the song, album,
 * artist or playlist tables, turning each cursor row into a model object. Songs go through
 * SongUtils.getSongs, so they share its projection and filtering. The other three searches query
 * the store directly and close their cursor before returning.
 */
package us.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import us.music.models.Album;
import us.music.models.Artist;
import us.music.models.Playlist;
import us.music.models.Song;
import us.music.util.QueryUtils;

/**
 * Media store searches by part of a name. The query is matched literally: it goes in as an
 * argument, with LIKE's wildcards escaped. The album, artist and playlist searches give null
 * when the store cannot be read; the song search leaves out blacklisted and excluded songs.
 */
public final class SearchUtils {

    /**
     * The backslash declared here as ESCAPE is the same one contains() puts before %, _ and
     * itself, so those characters match only themselves.
     */
    private static final String LIKE = " LIKE ? ESCAPE '\\'";

    private SearchUtils() {
    }

    /**
     * The LIKE argument that finds the query anywhere in a name.
     */
    private static String[] contains(String query) {
        // Backslashes are escaped first; otherwise the backslashes added for % and _ would be
        // doubled again. Example: 50%_off becomes 50\%\_off inside the pattern. A null query
        // becomes empty, giving the pattern %% that matches every non-null name.
        String escaped = (query != null ? query : "").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        return new String[]{"%" + escaped + "%"};
    }

    public static List<Song> searchSongs(Context context, String query) {
        // Passing null as the sort order lets SongUtils use the store's default song order. Unlike
        // the other searches this never returns null, because SongUtils gives an empty list when
        // the store cannot be read.
        return SongUtils.getSongs(context, MediaStore.Audio.Media.TITLE + LIKE, contains(query),
                null);
    }

    public static List<Album> searchAlbums(Context context, String query) {
        Cursor cursor = QueryUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS},
                MediaStore.Audio.Albums.ALBUM + LIKE, contains(query),
                MediaStore.Audio.Albums.ALBUM);
        if (cursor == null) {
            return null;
        }
        List<Album> albums = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: id, album, artist, song count.
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3)));
            }
        } finally {
            // Closed in finally, so a row that fails to convert still releases the cursor.
            cursor.close();
        }
        return albums;
    }

    public static List<Artist> searchArtists(Context context, String query) {
        Cursor cursor = QueryUtils.query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                MediaStore.Audio.Artists.ARTIST + LIKE, contains(query),
                MediaStore.Audio.Artists.ARTIST);
        if (cursor == null) {
            return null;
        }
        List<Artist> artists = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Index 2 is the album count and 3 the track count, as in the projection.
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return artists;
    }

    public static List<Playlist> searchPlaylists(Context context, String query) {
        Cursor cursor = QueryUtils.query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                MediaStore.Audio.Playlists.NAME + LIKE, contains(query),
                MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return null;
        }
        List<Playlist> playlists = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }
}
