/*
 * Adds songs to playlists kept in the media store. The public entry point builds the pick list and
 * maps a choice either to a new playlist, created by name in askNewPlaylist, or to an existing
 * playlist id; both paths end in the private addToPlaylist, which writes the songs as member rows
 * and reports how many were inserted. A null or empty id array shows no dialog at all.
 */
package com.zenrivo.stylemusicnokiax6.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds songs to a playlist of the media store. A dialog lists "New playlist", which asks for a
 * name first, and then the existing playlists by name.
 */
public final class PlaylistUtils {

    private PlaylistUtils() {
    }

    public static void addToPlaylist(Context context, long songId) {
        addToPlaylist(context, new long[]{songId});
    }

    public static void addToPlaylist(final Context context, final long[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        // playlistIds and names stay parallel but offset by one: names[0] is the "new playlist"
        // entry, so names[k] belongs to playlistIds[k - 1].
        final List<Long> playlistIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(context.getString(R.string.playlist_new));
        // Sorted by name, so the dialog lists playlists alphabetically; a null cursor leaves only
        // the "new playlist" entry.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlistIds.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        new MaterialDialog.Builder(context)
                .title(R.string.add_to_playlist)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The index undoes the offset, e.g. which 2 picks playlistIds.get(1), the
                        // second playlist by name.
                        if (which == 0) {
                            askNewPlaylist(context, ids);
                        } else {
                            addToPlaylist(context, playlistIds.get(which - 1), ids);
                        }
                    }
                })
                .show();
    }

    private static void askNewPlaylist(final Context context, final long[] ids) {
        // Empty input is not accepted, and the name is trimmed before insert; the insert returns
        // the new row's uri, whose id is the playlist id, and a null uri means nothing is added
        // and no toast is shown.
        new MaterialDialog.Builder(context)
                .title(R.string.playlist_new)
                .input(context.getString(R.string.playlist_name_hint), "", false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Audio.Playlists.NAME, input.toString().trim());
                                Uri uri = context.getContentResolver().insert(
                                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                                if (uri != null) {
                                    addToPlaylist(context, ContentUris.parseId(uri), ids);
                                }
                            }
                        })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }

    /** Appends the songs after the playlist's last member, in the order given. */
    private static void addToPlaylist(Context context, long playlistId, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // nextOrder ends one past the highest PLAY_ORDER rather than at the row count, so gaps
        // cannot cause clashes: orders 0, 1 and 5 give 6, and an empty playlist starts at 0.
        int nextOrder = 0;
        Cursor cursor = resolver.query(members,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                nextOrder = Math.max(nextOrder, cursor.getInt(0) + 1);
            }
            cursor.close();
        }
        ContentValues[] rows = new ContentValues[ids.length];
        // Song i gets nextOrder + i, keeping the given order; songs already in the playlist are
        // not checked, so a song can appear twice.
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, nextOrder + i);
        }
        // The toast reports bulkInsert's count, which can be lower than ids.length when rows are
        // rejected.
        int added = resolver.bulkInsert(members, rows);
        Toast.makeText(context, context.getString(R.string.playlist_songs_added, added),
                Toast.LENGTH_SHORT).show();
    }
}
