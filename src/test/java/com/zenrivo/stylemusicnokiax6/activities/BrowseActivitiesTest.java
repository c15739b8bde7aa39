/*
 * Walks the browse screens: from an artist's albums to an album's songs, and from the personalized
 * page's three buttons to their song lists. Robolectric does not launch a started activity, so
 * each next screen is built from the intent the previous one started, read with
 * shadowOf(...).getNextStartedActivity(). A list may fill after setup returns, so every check
 * first waits with ScreenLists.await for the expected row count. The service is bound before the
 * first tap, so a tap that plays reaches the MusicService the test then reads.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.adapters.SongAdapter;
import com.zenrivo.stylemusicnokiax6.database.HistoryDatabase;
import com.zenrivo.stylemusicnokiax6.fragments.PersonalizedFragment;
import com.zenrivo.stylemusicnokiax6.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.music.models.Song;
import us.music.utils.FragmentHelper;
import us.music.utils.SongUtils;

import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.await;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.count;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.tap;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivitiesTest {

    /**
     * Both browse screens use the browse_list id, so this helper serves either one.
     */
    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.browse_list);
    }

    /**
     * Reads the songs behind the list straight from its SongAdapter, so the asserts compare the
     * data and not the drawn rows.
     */
    private static List<Song> songs(Activity activity) {
        return ((SongAdapter) list(activity).getAdapter()).getSongs();
    }

    @Test
    public void artistShowsItsAlbumsAndAnAlbumItsSongsWhichATapPlays() throws Exception {
        TestHost.installMedia();
        long first = TestHost.addSong("First", "Ann", "Early", 60000);
        TestHost.addSong("Second", "Ann", "Early", 60000);
        TestHost.addSong("Later", "Ann", "Late", 60000);
        TestHost.addSong("Other", "Bob", "Bob's", 60000);
        // The media store assigns the artist id, so it is read back from a stored row. Ann has
        // three songs on two albums, and Bob's song must not appear among her albums.
        long artistId = SongUtils.getSongs(TestHost.app(), new long[]{first}).get(0).getArtistId();
        MusicService service = TestHost.bindService();

        final BrowseAlbumActivity albums = Robolectric.buildActivity(BrowseAlbumActivity.class,
                new Intent().putExtra("artist_id", artistId).putExtra("artist", "Ann")).setup().get();
        // Two rows are expected, Early and Late, which are only Ann's albums, in that order.
        await(() -> count(list(albums)) == 2);
        assertEquals(Arrays.asList("Early", "Late"), Arrays.asList(text(list(albums), 0), text(list(albums), 1)));

        // Tapping Early starts BrowseTrackActivity, and that started intent is then used to build
        // the screen.
        tap(list(albums), 0);
        final BrowseTrackActivity tracks = Robolectric.buildActivity(BrowseTrackActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        await(() -> count(list(tracks)) == 2);
        assertEquals("Early", tracks.getSupportActionBar().getTitle());
        // Tapping row 1 must queue the whole album in list order and make the tapped song current.
        // So the queue must equal the list's ids, and the audio id must be row 1's.
        tap(list(tracks), 1);
        assertArrayEquals(SongUtils.getIds(songs(tracks)), service.getQueue());
        assertEquals(songs(tracks).get(1).getId(), service.getAudioId());
    }

    @Test
    public void personalizedMoreButtonsListTheMostPlayedRecentlyPlayedAndAddedSongs() throws Exception {
        TestHost.installMedia();
        long alpha = TestHost.addSong("Alpha", "Ann", "One", 60000);
        long beta = TestHost.addSong("Beta", "Ann", "One", 60000);
        TestHost.addSong("Gamma", "Ann", "One", 60000);
        HistoryDatabase history = HistoryDatabase.getInstance(TestHost.app());
        // Plays are logged as Beta, Beta, Alpha, with a short sleep after each so that no two
        // plays fall at the same moment.
        for (long id : new long[]{beta, beta, alpha}) {
            history.addPlay(id);
            Thread.sleep(5);
        }
        MainActivity main = TestHost.startMain().get();
        FragmentHelper.show(main, new PersonalizedFragment());
        idleMainLooper();

        int[] buttons = {R.id.img_btn_most_played, R.id.img_btn_recently_played, R.id.img_btn_recently_added};
        // Most played ranks Beta, played twice, above Alpha, played once. Recently played puts
        // Alpha first because it was played last. Gamma was never played, so it is in neither
        // list, while recently added lists all three songs.
        List<List<String>> expected = Arrays.asList(Arrays.asList("Beta", "Alpha"),
                Arrays.asList("Alpha", "Beta"), Arrays.asList("Alpha", "Beta", "Gamma"));
        for (int i = 0; i < buttons.length; i++) {
            // Each button starts a BrowseTrackActivity, which is built from the started intent on
            // the next line.
            main.findViewById(buttons[i]).performClick();
            final BrowseTrackActivity more = Robolectric.buildActivity(BrowseTrackActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            await(() -> count(list(more)) > 0);
            List<String> titles = new ArrayList<>();
            for (Song song : songs(more)) {
                titles.add(song.getTitle());
            }
            if (i == 2) {
                // Added in the same second, so their order is not fixed.
                Collections.sort(titles);
            }
            assertEquals(expected.get(i), titles);
        }
    }
}
