/*
 * Queries the media store's audio table with one fixed projection and builds Song objects from it,
 * either for any selection or for a list of ids. The id lookup splits the ids into batches, runs
 * each batch through the selection query, then rebuilds the results in the caller's order. Every
 * query passes through BlacklistHelper.appendFilter on the file path column.
 */
package us.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.music.models.Song;
import us.music.util.QueryUtils;

/**
 * Songs of the media store, without the blacklisted songs and the songs under excluded folders.
 */
public final class SongUtils {

    /**
     * Column order here fixes the cursor indexes read in getSongs: 0 id, 4 duration, 5 album id, 6
     * artist id, 7 file path.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA
    };
    /**
     * Each song's art URI is this base plus its album id, e.g. album 7 gives .../audio/albumart/7.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /** Ids asked for in one query, well below SQLite's limit of arguments. */
    private static final int IDS_PER_QUERY = 500;

    private SongUtils() {
    }

    public static long[] getIds(Song song) {
        return new long[]{song.getId()};
    }

    public static long[] getIds(List<Song> songs) {
        // A null list yields an empty array rather than null.
        if (songs == null) {
            return new long[0];
        }
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    /**
     * The songs that match the selection, in the given order ({@code title_key} when null).
     */
    public static List<Song> getSongs(Context context, String selection, String[] selectionArgs,
                                      String sortOrder) {
        // The caller's arguments are copied into a growable list because appendFilter receives it
        // together with the selection. The query then uses whatever the list holds afterwards.
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String where = BlacklistHelper.appendFilter(context, selection, args,
                MediaStore.Audio.Media.DATA);
        Cursor cursor = QueryUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, where, args.toArray(new String[args.size()]),
                sortOrder != null ? sortOrder : MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        List<Song> songs = new ArrayList<>();
        // An unreadable store gives an empty list, never null.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(5);
                int duration = cursor.getInt(4);
                // Duration is stored in milliseconds and handed to formatTime as whole seconds.
                // The last argument is the song's index in the result list.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), duration, albumId,
                        MusicHelper.formatTime(context, duration / 1000), cursor.getLong(6),
                        cursor.getString(7),
                        ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString(),
                        songs.size()));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * The songs of these ids in the order given; ids with no song (or a left-out one) are skipped.
     */
    public static List<Song> getSongs(Context context, long[] ids) {
        LongSparseArray<Song> found = new LongSparseArray<>();
        // Example: 1200 ids give three queries covering 0-499, 500-999 and 1000-1199, each with
        // one ? per id.
        for (int start = 0; start < ids.length; start += IDS_PER_QUERY) {
            int end = Math.min(ids.length, start + IDS_PER_QUERY);
            StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                where.append(i == start ? "?" : ",?");
                args[i - start] = String.valueOf(ids[i]);
            }
            where.append(')');
            // Results come back in the store's default order, so they are keyed by id here and
            // reordered below.
            for (Song song : getSongs(context, where.toString(), args, null)) {
                found.put(song.getId(), song);
            }
        }
        List<Song> songs = new ArrayList<>();
        // A duplicated id yields the song once per occurrence. Each copy is rebuilt so its index
        // matches its place in this list.
        for (long id : ids) {
            Song song = found.get(id);
            if (song != null) {
                songs.add(new Song(song.getId(), song.getTitle(), song.getArtist(),
                        song.getAlbum(), song.getDuration(), song.getAlbumId(),
                        song.getDurationText(), song.getArtistId(), song.getPath(),
                        song.getArtUri(), songs.size()));
            }
        }
        return songs;
    }
}
