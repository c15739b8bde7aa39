/*
 * Checks that ExcludedPathActivity removes an entry when it is tapped, in both the path list
 * opened with type 0 and the folder list opened with type 1. Two songs are added, and the two
 * addToBlacklist calls, one with the flag false and one with true, put one entry into each list.
 * Tapping row 0 of each screen must therefore empty both lists, and afterwards every song must be
 * listed again.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.ui.ScreenLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.music.models.Song;
import us.music.util.PreferenceUtils;
import us.music.utils.Preferences;
import us.music.utils.SongUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcludedPathActivityTest {

    private ExcludedPathActivity open(int type) throws Exception {
        final ExcludedPathActivity activity = Robolectric.buildActivity(ExcludedPathActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        // Waits until the list shows a row, so that the tap on row 0 has a view to hit.
        ScreenLists.await(() -> ScreenLists.count(list(activity)) > 0);
        return activity;
    }

    private static RecyclerView list(ExcludedPathActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.core_list);
    }

    @Test
    public void tappingAnEntryOfEitherListRemovesIt() throws Exception {
        TestHost.installMedia();
        TestHost.addSong("Hidden", "Ann", "One", 60000);
        TestHost.addSong("Away", "Bob", "Two", 60000);
        List<Song> songs = SongUtils.getSongs(TestHost.app(), null, null, null);
        // addToBlacklist takes an activity, so a plain AppCompatActivity is built only to pass to
        // it.
        AppCompatActivity menuHost = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Preferences.addToBlacklist(songs.get(1), menuHost, false);
        Preferences.addToBlacklist(songs.get(0), menuHost, true);
        ExcludedPathActivity blacklist = open(0);
        ScreenLists.tap(list(blacklist), 0);
        assertEquals(0, ScreenLists.count(list(blacklist)));
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.core_empty).getVisibility());
        assertTrue(PreferenceUtils.getBlacklistedPaths(blacklist).isEmpty());
        // Only the last broadcast is checked, since earlier steps may have sent others.
        List<Intent> sent = shadowOf(TestHost.app()).getBroadcastIntents();
        assertEquals("MusicService.REFRESH", sent.get(sent.size() - 1).getAction());

        ExcludedPathActivity folders = open(1);
        ScreenLists.tap(list(folders), 0);
        assertTrue(PreferenceUtils.getExcludedFolders(folders).isEmpty());
        // Both songs come back, so no remaining path or folder hides a song from the query.
        assertEquals(2, SongUtils.getSongs(TestHost.app(), null, null, null).size());
    }
}
