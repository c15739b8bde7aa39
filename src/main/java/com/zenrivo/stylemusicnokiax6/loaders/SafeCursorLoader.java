/*
 * CursorLoader over a URI with a projection and sort order but no selection. Its background query
 * reports any exception to CrashReporter and returns null instead of throwing.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crash.report.CrashReporter;

public final class SafeCursorLoader extends android.support.v4.content.CursorLoader {
    @Override
    public Cursor onLoadInBackground() {
        return loadInBackground();
    }

    public SafeCursorLoader(Context context, Uri uri, String[] projection, String order) {
        super(context, uri, projection, null, null, order);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            cursor = super.loadInBackground();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return cursor;
    }
}
