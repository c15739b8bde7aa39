/*
 * Serves an artist's image from the art of one of that artist's albums. load reads the artist name
 * from the name query parameter and queries the albums by that artist that have an art path,
 * sorted by album title. The first path that is an existing file wins and goes through
 * AlbumArtRequestHandler.openFile, so a missing name, no such albums, or no art file on disk ends
 * in FileNotFoundException.
 */
package us.music.imageloader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

import us.music.util.ArtworkUtils;
import us.music.util.QueryUtils;

/**
 * Serves {@code artist://<artistId>?name=<artist>}. No artist pictures exist offline, so it
 * serves the art of one of the artist's albums that has art in the media store.
 */
public class ArtistArtRequestHandler extends RequestHandler {

    private final Context context;

    public ArtistArtRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ArtworkUtils.SCHEME_ARTIST.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        // Matching is on the exact artist name from the query; the artist id in the authority is
        // not read.
        String artist = request.uri.getQueryParameter(ArtworkUtils.PARAM_NAME);
        String path = null;
        if (artist != null) {
            // For example, albums "B" whose art file is gone and "C" whose art file exists come
            // back as B then C; B fails the isFile check and C's path is used.
            Cursor cursor = QueryUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                    MediaStore.Audio.Albums.ARTIST + " = ? AND "
                            + MediaStore.Audio.Albums.ALBUM_ART + " IS NOT NULL",
                    new String[]{artist}, MediaStore.Audio.Albums.ALBUM);
            if (cursor != null) {
                try {
                    // The loop stops at the first existing file; IS NOT NULL in the selection
                    // keeps art from being null when it is given to new File.
                    while (path == null && cursor.moveToNext()) {
                        String art = cursor.getString(0);
                        if (new File(art).isFile()) {
                            path = art;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return AlbumArtRequestHandler.openFile(path);
    }
}
