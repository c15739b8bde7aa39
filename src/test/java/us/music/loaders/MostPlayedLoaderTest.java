/*
 * Checks that MostPlayedLoader keeps the most-played songs up to its limit and then orders the
 * kept ones by the saved song sort order.
 */
package us.music.loaders;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.database.HistoryDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.music.models.Song;
import us.music.utils.Preferences;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MostPlayedLoaderTest {

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Records one play per call to addPlay, so times equals the song's play count.
     */
    private static void play(HistoryDatabase history, long id, int times) {
        for (int i = 0; i < times; i++) {
            history.addPlay(id);
        }
    }

    @Test
    public void keepsTheLimitByPlaysThenTheChosenSortOrder() {
        TestHost.installMedia();
        Context context = TestHost.app();
        HistoryDatabase history = HistoryDatabase.getInstance(context);
        // Play counts are Alpha 1, Beta 3 and Gamma 2.
        play(history, TestHost.addSong("Alpha", "Ann", "One", 60000), 1);
        play(history, TestHost.addSong("Beta", "Ann", "One", 60000), 3);
        play(history, TestHost.addSong("Gamma", "Ann", "One", 60000), 2);

        // With a limit of 2, Alpha with the fewest plays is dropped and the rest come out by play
        // count, Beta (3) before Gamma (2).
        assertEquals(Arrays.asList("Beta", "Gamma"),
                titles(new MostPlayedLoader(context, 2).loadInBackground()));
        // PersonalizedFragment's sort menu saves the order, then restarts the loader.
        Preferences.getInstance(context).putString("song_sort_order", "title_key DESC");
        // Under title_key DESC the same two songs come out Gamma then Beta, and Alpha stays out,
        // so the limit is still chosen by plays.
        assertEquals(Arrays.asList("Gamma", "Beta"),
                titles(new MostPlayedLoader(context, 2).loadInBackground()));
    }
}
