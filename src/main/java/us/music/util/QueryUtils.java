/*
 * Wraps a content resolver query so that any RuntimeException is logged and returned as a null
 * cursor. Callers must check for null, which also covers the resolver's own null result.
 */
package us.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Content queries that answer null instead of throwing (a missing provider or permission).
 */
public final class QueryUtils {

    private QueryUtils() {
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        try {
            // The caller owns the returned cursor and must close it.
            return context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (RuntimeException e) {
            Log.w("QueryUtils", "query of " + uri + " failed", e);
            return null;
        }
    }
}
