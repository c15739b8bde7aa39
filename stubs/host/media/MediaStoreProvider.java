/*
 * Stand-in for the phone's media provider (authority "media"), which is part of the device and which
 * Robolectric lacks. It is not the real MediaStore: a ContentProvider over an in-memory SQLite
 * database that answers the MediaStore.Audio URIs of volume "external" with their usual columns.
 * Songs come in through insert, as on a phone; albums and artists are computed from them.
 */
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Answers the MediaStore.Audio URIs of volume external from a SQLite database in which songs exist
 * only once inserted, with albums and artists grouped from them by views; unlike the device's
 * media provider, it never scans storage or reads tags from the files named in _data.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] MEDIA_COLUMNS = {"_data TEXT", "title TEXT", "title_key TEXT",
            "artist TEXT", "artist_id INTEGER", "album TEXT", "album_id INTEGER", "duration INTEGER",
            "year INTEGER", "track INTEGER", "date_added INTEGER", "is_music INTEGER", "mime_type TEXT",
            "_display_name TEXT", "_size INTEGER", "album_key TEXT", "artist_key TEXT",
            "is_ringtone INTEGER", "is_alarm INTEGER"};

    /**
     * Per URI: path under "external/audio/", table or view read, table written (null: read-only),
     * filter on the id in the path, default sort order.
     */
    private static final String[][] ROUTES = {
            {"media", "audio", "audio", null, "title_key"},
            {"media/#", "audio", "audio", "_id = ?", "title_key"},
            {"albums", "album_info", null, null, "album_key"},
            {"albums/#", "album_info", null, "_id = ?", "album_key"},
            {"artists", "artist_info", null, null, "artist_key"},
            {"artists/#", "artist_info", null, "_id = ?", "artist_key"},
            {"artists/#/albums", "album_info", null,
                    "_id IN (SELECT album_id FROM audio WHERE artist_id = ?)", "album_key"},
            {"genres", "genres", "genres", null, "name"},
            {"genres/#", "genres", "genres", "_id = ?", "name"},
            {"genres/#/members", "genre_members", "genre_map", "genre_id = ?", "title_key"},
            {"playlists", "playlists", "playlists", null, "name"},
            {"playlists/#", "playlists", "playlists", "_id = ?", "name"},
            {"playlists/#/members", "playlist_members", "playlist_map", "playlist_id = ?", "play_order"}};

    private static final Uri[] BASES = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI};

    /** Name column, its key column, its id column and the table that gives ids by name. */
    private static final String[][] NAMED = {{"artist", "artist_key", "artist_id", "artist_names"},
            {"album", "album_key", "album_id", "album_names"}};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < ROUTES.length; i++) {
            // Only the external volume is matched, so a MediaStore.Audio URI of the internal
            // volume ends in the IllegalArgumentException from route, whereas the device's
            // provider serves that volume too.
            MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/" + ROUTES[i][0], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so, unlike the device's
        // provider, no song, genre or playlist outlives this provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder columns = new StringBuilder();
                StringBuilder names = new StringBuilder();
                for (String column : MEDIA_COLUMNS) {
                    columns.append(", ").append(column);
                    names.append(", ").append(column.substring(0, column.indexOf(' ')));
                }
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT" + columns + ")");
                db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
                db.execSQL("CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                        + " genre_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key,"
                        + " MAX(artist) AS artist, MAX(artist_id) AS artist_id, COUNT(*) AS numsongs,"
                        + " NULL AS album_art, MIN(year) AS minyear, MAX(year) AS maxyear"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio_id, genre_id"
                        + " FROM genre_map JOIN audio ON audio._id = audio_id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, audio_id,"
                        + " playlist_id, play_order" + names
                        + " FROM playlist_map JOIN audio ON audio._id = audio_id");
                // A phone drops the memberships of a deleted song, genre or playlist.
                db.execSQL("CREATE TRIGGER audio_gone AFTER DELETE ON audio BEGIN"
                        + " DELETE FROM genre_map WHERE audio_id = old._id;"
                        + " DELETE FROM playlist_map WHERE audio_id = old._id; END");
                db.execSQL("CREATE TRIGGER genre_gone AFTER DELETE ON genres BEGIN"
                        + " DELETE FROM genre_map WHERE genre_id = old._id; END");
                db.execSQL("CREATE TRIGGER playlist_gone AFTER DELETE ON playlists BEGIN"
                        + " DELETE FROM playlist_map WHERE playlist_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The database lives in memory with a single schema version, so it is never upgraded.
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // No storage or media permission is checked on any call here, unlike the device's
        // provider, which enforces read and write permissions.
        String[] route = route(uri);
        Cursor cursor = helper.getWritableDatabase().query(route[1], projection,
                where(route, selection), whereArgs(route, uri, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? route[4] : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), base(uri));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return (TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? "vnd.android.cursor.item/"
                : "vnd.android.cursor.dir/") + route(uri)[1];
    }

    /**
     * Songs get their title, artist and album keys and their artist and album ids by name;
     * playlists get their dates; members get the genre or playlist of the URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] route = writable(uri);
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (route[2].equals("audio")) {
            v = mediaValues(db, values, true);
        } else if (route[2].equals("playlists")) {
            if (!v.containsKey("date_added")) {
                v.put("date_added", now);
            }
            if (!v.containsKey("date_modified")) {
                v.put("date_modified", now);
            }
        } else if (route[3] != null) {
            v.put(route[3].substring(0, route[3].indexOf(' ')),
                    Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insertOrThrow(route[2], null, v);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] route = writable(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = route[2].equals("audio") ? mediaValues(db, values, false) : values;
        int count = db.update(route[2], v, where(route, selection), whereArgs(route, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] route = writable(uri);
        int count = helper.getWritableDatabase().delete(route[2], where(route, selection),
                whereArgs(route, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static String[] route(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ROUTES[code];
    }

    /** Albums and artists are computed from the songs, so, as on a phone, they are read-only. */
    private static String[] writable(Uri uri) {
        String[] route = route(uri);
        if (route[2] == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return route;
    }

    private static String where(String[] route, String selection) {
        if (route[3] == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? route[3] : route[3] + " AND (" + selection + ")";
    }

    /** The id from the path comes first, as the filter comes first in the WHERE clause. */
    private static String[] whereArgs(String[] route, Uri uri, String[] selectionArgs) {
        if (route[3] == null) {
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[1 + extra];
        args[0] = uri.getPathSegments().get(3);
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    /**
     * On insert the display name comes from the path, a missing title from the display name, and
     * a song is music added now unless told otherwise; a missing artist or album is unknown.
     */
    private static ContentValues mediaValues(SQLiteDatabase db, ContentValues values, boolean insert) {
        ContentValues v = new ContentValues(values);
        if (insert) {
            String data = v.getAsString("_data");
            if (data != null && !v.containsKey("_display_name")) {
                v.put("_display_name", new File(data).getName());
            }
            String displayName = v.getAsString("_display_name");
            if (v.getAsString("title") == null && displayName != null) {
                v.put("title", displayName.replaceFirst("\\.[^.]*$", ""));
            }
            if (!v.containsKey("date_added")) {
                v.put("date_added", System.currentTimeMillis() / 1000);
            }
            if (!v.containsKey("is_music")) {
                v.put("is_music", 1);
            }
        }
        if (v.containsKey("title")) {
            v.put("title_key", keyFor(v.getAsString("title")));
        }
        for (String[] named : NAMED) {
            if (insert || v.containsKey(named[0])) {
                String name = v.getAsString(named[0]);
                if (name == null) {
                    name = MediaStore.UNKNOWN_STRING;
                }
                v.put(named[0], name);
                v.put(named[1], keyFor(name));
                v.put(named[2], nameId(db, named[3], name));
            }
        }
        return v;
    }

    private static long nameId(SQLiteDatabase db, String table, String name) {
        Cursor cursor = db.query(table, new String[]{"_id"}, "name = ?", new String[]{name},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues v = new ContentValues(1);
        v.put("name", name);
        return db.insertOrThrow(table, null, v);
    }

    /** A sort key: lower case, without a leading article or punctuation. */
    private static String keyFor(String name) {
        if (name == null) {
            return null;
        }
        // Unlike MediaStore.Audio.keyFor, which gives an encoded collation key, this gives
        // readable lower-case text, so title_key, artist_key and album_key values, and orders
        // sorted by them, can differ from a phone's.
        String key = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N} ]", "");
        for (String article : new String[]{"the ", "an ", "a "}) {
            if (key.startsWith(article)) {
                return key.substring(article.length()).trim();
            }
        }
        return key.trim();
    }

    private static Uri base(Uri uri) {
        String kind = uri.getPathSegments().get(2);
        for (Uri base : BASES) {
            if (base.getLastPathSegment().equals(kind)) {
                return base;
            }
        }
        return uri;
    }

    /**
     * Albums, artists and members show song columns, so a song change is told on every base URI;
     * other changes only on their own.
     */
    private void notifyChange(Uri uri) {
        Uri changed = base(uri);
        for (Uri base : BASES) {
            if (changed.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) || base.equals(changed)) {
                getContext().getContentResolver().notifyChange(base, null);
            }
        }
    }
}
