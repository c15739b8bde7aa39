/*
 * Drives the add-to-playlist chooser dialog through taps, then reads the playlist and its members
 * back from MediaStore to check the name and the play order.
 */
package com.zenrivo.stylemusicnokiax6.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {

    /**
     * "New playlist" asks for a name, makes the playlist and adds the songs in the order given;
     * adding to it again from the list appends after its last member.
     */
    @Test
    public void addsSongsToNewPlaylistInOrderThenAppends() {
        TestHost.installMedia();
        long a = TestHost.addSong("A", "Artist", "Album", 1000);
        long b = TestHost.addSong("B", "Artist", "Album", 1000);
        long c = TestHost.addSong("C", "Artist", "Album", 1000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Song ids are passed as c then a, so play order must follow the array, not the insertion
        // order.
        PlaylistUtils.addToPlaylist(activity, new long[]{c, a});
        // Row 0 is taken as the new-playlist entry, since a name input dialog is expected next.
        pick(0);
        MaterialDialog nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        nameDialog.getInputEditText().setText("Road");
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleMainLooper();

        // Row 1 is the entry after it, which here can only be the "Road" playlist created above.
        PlaylistUtils.addToPlaylist(activity, b);
        pick(1);

        Cursor playlists = activity.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, null);
        playlists.moveToFirst();
        // One playlist in all shows the second add appended to "Road" instead of making another.
        assertEquals(1, playlists.getCount());
        assertEquals("Road", playlists.getString(1));
        Cursor members = activity.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.getLong(0)),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        List<Long> ids = new ArrayList<>();
        while (members.moveToNext()) {
            ids.add(members.getLong(0));
        }
        assertEquals(Arrays.asList(c, a, b), ids);
    }

    /**
     * Drains first so the chooser is shown, then lays its list out at 480 by 800 so the view
     * holder for the row exists before clicking it, then drains again so the click's work
     * completes.
     */
    private static void pick(int row) {
        idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idleMainLooper();
    }
}
