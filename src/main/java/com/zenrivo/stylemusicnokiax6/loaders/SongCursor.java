/*
 * Exposes the music service's play queue as a cursor over MediaStore audio rows, in queue order
 * rather than database order. loadCursor queries every queued id in one IN clause sorted by _id
 * and keeps the found ids in the sorted cursorIds. It also removes from the service queue any id
 * that MediaStore no longer has. Moving to a queue position finds that position's id in cursorIds
 * by binary search and moves the delegate cursor to the matching row. The string, int and long
 * getters return an empty string or zero and signal a content change when the delegate fails.
 */
package com.zenrivo.stylemusicnokiax6.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.Arrays;

import com.zenrivo.stylemusicnokiax6.utils.MusicUtils;
import com.zenrivo.stylemusicnokiax6.service.MusicServiceProvider;

import us.music.util.CursorUtils;
import us.music.util.QueryUtils;

@SuppressLint("NewApi")
public final class SongCursor extends AbstractCursor {
    /**
     * Column order shared by the query and getColumnNames, so column indexes read through this
     * cursor match the delegate's.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "title", "artist", "album", "duration", "album_id", "artist_id", "_data"
    };

    private static final String[] DATA_PROJECTION = new String[]{
            "_id", "title", "_data"
    };

    private final Context context;
    private Cursor cursor;

    /**
     * songIds holds the queue in play order. cursorIds holds the ids the query returned in
     * ascending order, which the binary searches in onMove and loadCursor require.
     */
    private long[] songIds;
    private long[] cursorIds;
    private int count;
    private int currentPosition;
    private MusicServiceProvider serviceProvider;

    public SongCursor(Context context, MusicServiceProvider musicServiceProvider) {
        this.context = context;
        serviceProvider = musicServiceProvider;
        loadCursor();
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Example: queue [42, 7] gives cursorIds [7, 42], so position 0 looks up 42, finds index 1 and
     * moves the delegate to its second row. Returns false when the id arrays are missing or the
     * position is past the queue.
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) return true;
        if (songIds == null || cursorIds == null || newPosition >= songIds.length)
            return false;
        long id = songIds[newPosition];
        int crsrIdx = Arrays.binarySearch(cursorIds, id);
        cursor.moveToPosition(crsrIdx);
        currentPosition = newPosition;
        return true;
    }

    /**
     * When the delegate fails, observers are told the data changed, and an empty string is
     * returned instead of throwing.
     */
    @Override
    public String getString(int column) {
        try {
            return cursor.getString(column);
        } catch (Exception ignored) {
            onChange(true);
            return "";
        }
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public int getInt(int column) {
        try {
            return cursor.getInt(column);
        } catch (Exception ignored) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public long getLong(int column) {
        try {
            return cursor.getLong(column);
        } catch (Exception ignored) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public int getType(int column) {
        return cursor.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public String[] getColumnNames() {
        return PROJECTION;
    }

    @Override
    public void deactivate() {
        if (cursor != null) cursor.deactivate();
    }

    /**
     * Rebuilds the delegate from the service's current queue and always reports success.
     */
    @Override
    public boolean requery() {
        loadCursor();
        return true;
    }

    /**
     * The delegate is closed and cleared before the base close runs, and any exception from
     * closing it is ignored.
     */
    @Override
    public void close() {
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception ignored) {
        }
        super.close();
    }

    private void loadCursor() {
        // Closed and cleared first so an empty queue leaves no stale cursor; count is then 0.
        if (cursor != null) cursor.close();
        cursor = null;
        songIds = MusicUtils.getQueue(serviceProvider.getMusicService());
        count = songIds.length;
        if (count == 0) return;
        // Query the queued songs by id, then drop queue entries that
        // no longer exist
        StringBuilder where = new StringBuilder();
        where.append("_id IN (");
        // For a queue [5, 9], this loop yields "_id IN (5,9)".
        for (int i = 0; i < count; i++) {
            where.append(songIds[i]);
            if (i < count - 1) {
                where.append(",");
            }
        }
        where.append(")");
        cursor = QueryUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                where.toString(),
                null,
                "_id");
        // A failed query leaves the cursor empty, with count 0.
        if (cursor == null) {
            count = 0;
            return;
        }
        final int cursorLength = cursor.getCount();
        cursorIds = new long[cursorLength];
        // The cursor must be on its first row before the ids are copied out row by row.
        cursor.moveToFirst();
        final int cursorIndexId = cursor.getColumnIndexOrThrow("_id");
        for (int i = 0; i < cursorLength; i++) {
            cursorIds[i] = CursorUtils.getLong(cursor, cursorIndexId);
            cursor.moveToNext();
        }
        //reset the cursor
        cursor.moveToFirst();
        currentPosition = -1;
        // remove songs that did not exist on the storage
        int removed = 0;
        // Each queued id with no matching row is passed to removeTrack for the service queue, and
        // the returned values are summed.
        for (int i = songIds.length - 1; i >= 0; i--) {
            long id = songIds[i];
            if (Arrays.binarySearch(cursorIds, id) >= 0) continue;
            removed += MusicUtils.removeTrack(serviceProvider.getMusicService(), id, false);
        }
        // After any removal the queue is read again, so songIds and count match the service. An
        // emptied queue also clears cursorIds, so onMove returns false.
        if (removed > 0) {
            songIds = MusicUtils.getQueue(serviceProvider.getMusicService());
            count = songIds.length;
            if (count == 0) {
                cursorIds = null;
            }
        }
    }
}
