package com.zenrivo.stylemusicnokiax6.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crash.report.CrashReporter;

public final class SafeCursorLoader extends android.support.v4.content.d {
    @Override
    public Object d() {
        return f();
    }

    public SafeCursorLoader(Context context, Uri uri, String[] cursor, String order) {
        super(context, uri, cursor,order);
    }

    /**
     * Any exception from the query is reported and becomes a null cursor, so callers must handle
     * null.
     */
    @Override
    public Cursor f() {
        Cursor cursor = null;
        try {
            cursor = super.f();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return cursor;
    }
}
