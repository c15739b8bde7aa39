/*
 * Edits a song's tags through EditInfoActivity and checks that saving reaches the media store. The
 * song is stored with a misspelt title and the screen loads it by the id extra. After the title
 * and album are changed, the save click must update those two fields, finish the screen and send
 * refresh_track as the first broadcast of the test.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.widget.EditText;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.music.models.Song;
import us.music.utils.SongUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest {

    @Test
    public void savedFieldsChangeTheSongInTheMediaStore() {
        TestHost.installMedia();
        long id = TestHost.addSong("Mornign", "Ann", "First", 60000);
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        EditText title = (EditText) edit.findViewById(R.id.edit_title);
        // The field shows the stored title, which proves the screen read the row named by the id
        // extra.
        assertEquals("Mornign", title.getText().toString());

        title.setText("Morning");
        ((EditText) edit.findViewById(R.id.edit_album)).setText("Second");
        edit.findViewById(R.id.edit_save).performClick();

        Song song = SongUtils.getSongs(TestHost.app(), new long[]{id}).get(0);
        assertEquals("Morning", song.getTitle());
        // The artist field was left alone, so its value must survive the save.
        assertEquals("Ann", song.getArtist());
        assertEquals("Second", song.getAlbum());
        assertTrue(edit.isFinishing());
        assertEquals("refresh_track", shadowOf(TestHost.app()).getBroadcastIntents().get(0).getAction());
    }
}
