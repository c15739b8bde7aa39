package us.music.util;

import android.database.Cursor;

/**
 * Cursor reads that tolerate a missing column.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * The value of the column, or 0 when the column index is -1 (not in the cursor).
     */
    public static long getLong(Cursor cursor, int column) {
        return column < 0 ? 0 : cursor.getLong(column);
    }
}
