/*
 * Checks two song actions of the main screen: sharing a song and deleting it. Each test adds one
 * song to the media store through TestHost, starts MainActivity with the service bound, and reads
 * the Song back by its id, so the actions receive the same kind of object the app builds. The
 * dialogs are taken from ShadowDialog and clicked as a user would. The main looper is idled after
 * each step so that posted work runs before the next check.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import us.music.models.Song;
import us.music.utils.SongUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseMusicServiceActivityTest {

    /** Picks a row of the share dialog and returns the intent offered in the chooser. */
    private static Intent share(MainActivity activity, Song song, int row) {
        activity.shareSong(song);
        idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the share dialog gives the text share and row 1 gives the file share, as the
        // test below relies on.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(row).itemView.performClick();
        idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each call of share sees only
        // the chooser that its own click started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareOffersTheSongAsTextOrAsItsFile() throws Exception {
        TestHost.installMedia();
        long id = TestHost.addSong("Morning", "Ann", "First", 120000);
        MainActivity activity = TestHost.startMain().get();
        Song song = SongUtils.getSongs(activity, new long[]{id}).get(0);

        Intent text = share(activity, song, 0);
        assertEquals("text/plain", text.getType());
        // Only the first two lines, built from the title and the artist, are checked, so the rest
        // of the text may change freely.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Morning\nArtist: Ann\n"));

        Intent file = share(activity, song, 1);
        assertEquals("audio/*", file.getType());
        Uri stream = file.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's own file provider. The 16 expected below is the byte
        // count TestHost.addSong writes, so the check proves the shared uri reads the song's own
        // file.
        assertEquals("com.zenrivo.stylemusicnokiax6.provider", stream.getAuthority());
        assertEquals(16, activity.getContentResolver().openInputStream(stream).available());
    }

    @Test
    public void confirmingTheDeleteRemovesTheSong() {
        TestHost.installMedia();
        long id = TestHost.addSong("Morning", "Ann", "First", 120000);
        MainActivity activity = TestHost.startMain().get();
        Song song = SongUtils.getSongs(activity, new long[]{id}).get(0);

        activity.confirmDelete(song);
        idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleMainLooper();

        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        // A confirmed delete must remove both the media row and the file on disk.
        assertFalse(new File(song.getPath()).exists());
    }
}
