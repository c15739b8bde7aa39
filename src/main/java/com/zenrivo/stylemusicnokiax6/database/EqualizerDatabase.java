/*
 * Stores equalizer presets in one SQLite table and hands them out as a cursor ordered by insertion
 * id. One shared helper per application context is created lazily by getInstance, and addPreset
 * writes a name with its seven band values as a single row.
 */
package com.zenrivo.stylemusicnokiax6.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Equalizer presets: a name and seven band levels from 0 to 31, in the columns
 * {@code _id, name, band1 .. band7}.
 */
public final class EqualizerDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "presets";
    private static EqualizerDatabase instance;

    private final Context context;

    private EqualizerDatabase(Context context) {
        super(context, "equalizer.db", null, 1);
        this.context = context;
    }

    public static synchronized EqualizerDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper replaces the shared one when the held context is not the same application
        // context object as the caller's.
        if (instance == null || instance.context != app) {
            instance = new EqualizerDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER, band6 INTEGER, "
                + "band7 INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All presets in the order they were added, or null when the table cannot be read. */
    public Cursor getPresetsCursor() {
        try {
            // Ordering by the autoincrement _id keeps presets in the order addPreset stored them;
            // the caller owns the returned cursor and has to close it.
            return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        } catch (SQLiteException e) {
            return null;
        }
    }

    public void addPreset(String name, int band1, int band2, int band3, int band4, int band5,
                          int band6, int band7) {
        int[] bands = {band1, band2, band3, band4, band5, band6, band7};
        ContentValues values = new ContentValues();
        values.put("name", name);
        for (int i = 0; i < bands.length; i++) {
            // Band values go to columns band1 to band7, so bands[0] lands in band1.
            values.put("band" + (i + 1), bands[i]);
        }
        // insertOrThrow raises an SQLException instead of returning -1 when the row cannot be
        // stored, for example when name is null against the NOT NULL column.
        getWritableDatabase().insertOrThrow(TABLE, null, values);
    }
}
