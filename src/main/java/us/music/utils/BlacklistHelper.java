package us.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs the user blacklisted (by file path) and the folders left out of the library (as
 * LIKE patterns "folder%"), kept in a small SQLite database. SongUtils leaves both out of every
 * song list.
 */
public final class BlacklistHelper extends SQLiteOpenHelper {

    private static final String TABLE_BLACKLIST = "blacklist";
    private static final String TABLE_EXCLUDED = "excluded_path";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_PATTERN = "pattern";

    private static BlacklistHelper instance;

    private final Context context;

    private BlacklistHelper(Context context) {
        super(context, "blacklist.db", null, 1);
        this.context = context;
    }

    /**
     * Opens the store; the other methods open it too when it is not open yet.
     */
    public static synchronized void open(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BlacklistHelper(app);
        }
    }

    private static synchronized SQLiteDatabase database(Context context) {
        open(context);
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BLACKLIST + " (" + COLUMN_PATH + " TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_EXCLUDED + " (" + COLUMN_PATTERN + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLACKLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXCLUDED);
        onCreate(db);
    }

    public static void addToBlacklist(String path, Context context) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        database(context).insertWithOnConflict(TABLE_BLACKLIST, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void removeFromBlacklist(String path, Context context) {
        database(context).delete(TABLE_BLACKLIST, COLUMN_PATH + " = ?", new String[]{path});
    }

    /**
     * @param pattern a folder followed by "%", which leaves out everything below it
     */
    public static void addExcludedPath(String pattern, Context context) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATTERN, pattern);
        database(context).insertWithOnConflict(TABLE_EXCLUDED, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void removeExcludedPath(String pattern, Context context) {
        database(context).delete(TABLE_EXCLUDED, COLUMN_PATTERN + " = ?", new String[]{pattern});
    }

    /**
     * The blacklisted paths, oldest first.
     */
    public static List<String> getBlacklist(Context context) {
        return readColumn(context, TABLE_BLACKLIST, COLUMN_PATH);
    }

    /**
     * The excluded folder patterns ("folder%"), oldest first.
     */
    public static List<String> getExcludedPaths(Context context) {
        return readColumn(context, TABLE_EXCLUDED, COLUMN_PATTERN);
    }

    private static List<String> readColumn(Context context, String table, String column) {
        List<String> values = new ArrayList<>();
        Cursor cursor = database(context).query(table, new String[]{column}, null, null, null,
                null, "rowid");
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    /**
     * Adds to a media query the conditions that leave out blacklisted songs and songs under an
     * excluded folder, with their values as arguments.
     *
     * @param selection  the caller's condition, or null
     * @param args       the caller's arguments; the filter's values are appended
     * @param pathColumn the column holding the file path
     * @return the combined condition, or null when there is nothing to filter
     */
    public static String appendFilter(Context context, String selection, List<String> args,
                                      String pathColumn) {
        StringBuilder where = new StringBuilder();
        if (selection != null && selection.length() > 0) {
            where.append('(').append(selection).append(')');
        }
        List<String> blacklist = getBlacklist(context);
        if (!blacklist.isEmpty()) {
            if (where.length() > 0) where.append(" AND ");
            where.append(pathColumn).append(" NOT IN (");
            for (int i = 0; i < blacklist.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(')');
            args.addAll(blacklist);
        }
        for (String pattern : getExcludedPaths(context)) {
            if (where.length() > 0) where.append(" AND ");
            where.append(pathColumn).append(" NOT LIKE ?");
            args.add(pattern);
        }
        return where.length() > 0 ? where.toString() : null;
    }
}
