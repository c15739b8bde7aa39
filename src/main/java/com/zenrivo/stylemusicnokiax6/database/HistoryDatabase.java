/*
 * Keeps one row of play statistics per song id in SQLite, created on first write by row() so every
 * update has a row to change. Writes count plays, set ratings and set favourites; reads return ids
 * sorted by play count or recency, or a single value with a default when the song has no row.
 * Every public method is synchronized on the shared helper, which getInstance recreates only when
 * the application context object differs.
 */
package com.zenrivo.stylemusicnokiax6.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Per-song play statistics: how often and when last a song was played, its rating and whether it
 * is a favourite. The music service writes them; the most-played and recently-played lists read
 * them.
 */
public final class HistoryDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "history";
    private static HistoryDatabase instance;

    private final Context context;

    private HistoryDatabase(Context context) {
        super(context, "history.db", null, 1);
        this.context = context;
    }

    public static synchronized HistoryDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Replaced only when the caller's application context is a different object from the one
        // held.
        if (instance == null || instance.context != app) {
            instance = new HistoryDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL DEFAULT 0, "
                + "last_played INTEGER NOT NULL DEFAULT 0, rating REAL NOT NULL DEFAULT 0, "
                + "favorite INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Counts one more play of the song and makes now its last-played time. */
    public synchronized void addPlay(long songId) {
        SQLiteDatabase db = row(songId);
        // For a song never seen before, row() first inserts (id, 0, 0, 0, 0), so this update gives
        // play_count 1 and last_played the current epoch milliseconds.
        db.execSQL("UPDATE " + TABLE + " SET play_count = play_count + 1, last_played = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis(), songId});
    }

    /** Ids of the played songs, most played first. */
    public synchronized long[] getMostPlayed(int limit) {
        // Rows made only by setRating or setFavorite keep play_count 0 and are left out; ties in
        // count go to the song played more recently.
        return ids("play_count > 0", "play_count DESC, last_played DESC", limit);
    }

    /** Ids of the played songs, last played first. */
    public synchronized long[] getRecentlyPlayed(int limit) {
        // A last_played of 0 means never played, so those rows are skipped.
        return ids("last_played > 0", "last_played DESC", limit);
    }

    public synchronized float getRating(long id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"rating"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // A song without a row reads as rating 0.
        float rating = cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
        cursor.close();
        return rating;
    }

    public synchronized void setRating(long id, float rating) {
        ContentValues values = new ContentValues();
        values.put("rating", rating);
        row(id).update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized boolean isFavorite(long id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"favorite"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // A missing row reads as not a favourite.
        boolean favorite = cursor.moveToFirst() && cursor.getInt(0) != 0;
        cursor.close();
        return favorite;
    }

    public synchronized void setFavorite(long id, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        row(id).update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Makes sure the song has a row and returns the writable database. */
    private SQLiteDatabase row(long id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        // CONFLICT_IGNORE leaves an existing row and its counts untouched, so calling this before
        // each update does not reset known songs.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return db;
    }

    private long[] ids(String selection, String order, int limit) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, selection, null,
                null, null, order, String.valueOf(limit));
        // The array is sized from the cursor's row count, so the loop fills it exactly.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
