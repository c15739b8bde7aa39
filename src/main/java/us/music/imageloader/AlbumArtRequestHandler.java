/*
 * Serves album art to Picasso. Picasso tests each request's URI with canHandleRequest and calls
 * load for the album scheme. load looks up the album id, taken from the URI authority, in the
 * media store's albums table and reads the art path from the first row. openFile turns that path
 * into a result read from disk, and the artist and folder handlers use it as well.
 */
package us.music.imageloader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import us.music.util.ArtworkUtils;
import us.music.util.QueryUtils;

/**
 * Serves {@code albumart://<albumId>}: the album's art file that the media store names.
 */
public class AlbumArtRequestHandler extends RequestHandler {

    private final Context context;

    public AlbumArtRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ArtworkUtils.SCHEME_ALBUM.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String albumId = request.uri.getAuthority();
        String path = null;
        // The id is passed as a selection argument rather than joined into the SQL; a null cursor
        // or no matching row leaves path null, which openFile turns into FileNotFoundException.
        Cursor cursor = QueryUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + " = ?", new String[]{albumId}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                // Closing in finally releases the cursor even when reading the row throws.
                cursor.close();
            }
        }
        return openFile(path);
    }

    /**
     * The image file as a result read from disk; fails for no path or no such file.
     */
    static Result openFile(String path) throws IOException {
        // isFile rejects a directory as well as a missing file, so both fail with
        // FileNotFoundException before a stream is opened; the opened stream is handed to Picasso
        // inside the Result.
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("no artwork file: " + path);
        }
        return new Result(new FileInputStream(path), Picasso.LoadedFrom.DISK);
    }
}
