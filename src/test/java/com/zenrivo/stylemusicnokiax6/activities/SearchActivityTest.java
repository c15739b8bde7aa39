/*
 * Robolectric tests of the two search screens, each started with a "query" extra after songs are
 * added through TestHost and the music service is bound. Rows are read from the browse_list
 * RecyclerView with the ScreenLists helpers. The first test checks that results come in Songs,
 * Albums and Artists sections and that tapping a song, album or artist row queues the song or
 * starts the matching browse screen. The second checks that the legacy screen lists only the
 * matching songs and that a tap queues that whole list.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.adapters.SongAdapter;
import com.zenrivo.stylemusicnokiax6.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.music.models.Song;
import us.music.utils.SongUtils;

import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.await;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.count;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.tap;
import static com.zenrivo.stylemusicnokiax6.ui.ScreenLists.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The cast only holds while the view with id browse_list is a RecyclerView in both
     * SearchActivity and LegacySearchActivity. Each caller looks it up again rather than keeping
     * it.
     */
    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.browse_list);
    }

    @Test
    public void searchShowsSectionsAndATapPlaysOrOpensAResult() throws Exception {
        TestHost.installMedia();
        // The id is kept so the queue can be compared after "Blue Moon" is tapped. Each of the
        // three songs has "Blue" in only one of title, artist or album, so each lands in a
        // different section.
        long moon = TestHost.addSong("Blue Moon", "Cy", "Nights", 60000);
        TestHost.addSong("Red", "Blue Band", "Colours", 60000);
        TestHost.addSong("Rain", "Cy", "Blue Skies", 60000);
        MusicService service = TestHost.bindService();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("query", "blue")).setup().get();
        // Results are loaded after the activity is set up, so rows are read only once the list has
        // at least one.
        await(() -> count(list(search)) > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(list(search)); i++) {
            rows.add(text(list(search), i));
        }
        // The lowercase query matches "Blue" in any case. "Red" and "Rain" are missing from Songs
        // because only their artist or album matches. Headers sit at 0, 2 and 4, so the results
        // sit at 1, 3 and 5.
        assertEquals(Arrays.asList("Songs", "Blue Moon", "Albums", "Blue Skies", "Artists", "Blue Band"), rows);

        // Row 1 is the song "Blue Moon". The queue then holds only that song, not every song in
        // the results.
        tap(list(search), 1);
        assertArrayEquals(new long[]{moon}, service.getQueue());
        // Row 3 is the album row. It starts BrowseTrackActivity with the album name under "album".
        tap(list(search), 3);
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(BrowseTrackActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Blue Skies", album.getStringExtra("album"));
        // Row 5 is the artist row. It starts BrowseAlbumActivity with the artist name under
        // "artist".
        tap(list(search), 5);
        Intent artist = shadowOf(search).getNextStartedActivity();
        assertEquals(BrowseAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Blue Band", artist.getStringExtra("artist"));
    }

    @Test
    public void legacySearchListsTheMatchingSongsAndATapPlaysThem() throws Exception {
        TestHost.installMedia();
        // Only "Red" and "Rain" have an "r" in the title. "Colours" matching the album does not
        // bring "Red" in twice, and "Blue Moon" has none.
        TestHost.addSong("Red", "Cy", "Colours", 60000);
        TestHost.addSong("Blue Moon", "Cy", "Nights", 60000);
        TestHost.addSong("Rain", "Cy", "Skies", 60000);
        MusicService service = TestHost.bindService();
        final LegacySearchActivity search = Robolectric.buildActivity(LegacySearchActivity.class,
                new Intent().putExtra("query", "r")).setup().get();
        await(() -> count(list(search)) > 0);
        List<Song> songs = ((SongAdapter) list(search).getAdapter()).getSongs();
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        // The songs were added as Red, then Rain, so the expected Rain, Red is title order, not
        // insertion order.
        assertEquals(Arrays.asList("Rain", "Red"), titles);

        // This list has no header rows, so row 1 is songs.get(1), "Red". The queue takes every
        // listed song in order, and playback starts on the tapped one.
        tap(list(search), 1);
        assertArrayEquals(SongUtils.getIds(songs), service.getQueue());
        assertEquals(songs.get(1).getId(), service.getAudioId());
    }
}
