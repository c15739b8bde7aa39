/*
 * Checks that blacklisting a song or excluding its folder removes songs from both the recently
 * added loader and the id-based song query, and that removing the entries brings every song back.
 */
package us.music.utils;

import android.support.v7.app.AppCompatActivity;

import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.music.loaders.RecentlyAddedLoader;
import us.music.models.Song;
import us.music.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

    /**
     * Titles are sorted so the assertions do not depend on the order each query returns.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void blacklistedSongsAndExcludedFoldersLeaveTheListsUntilRemoved() {
        TestHost.installMedia();
        TestHost.addSong("Hidden", "Ann", "One", 60000);
        TestHost.addSong("Kept", "Ann", "One", 60000);
        TestHost.addSong("Out", "Bob", "Two", 60000);
        TestHost.addSong("Out too", "Bob", "Two", 60000);
        // Its album name starts with the name of Out's album, and the checks below expect it to
        // survive Out's folder exclusion.
        TestHost.addSong("Next door", "Bob", "Twofold", 60000);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The assertions expect insertion order here, with Hidden at index 0 and Out at index 3.
        List<Song> songs = SongUtils.getSongs(activity, null, null, null);
        assertEquals("Hidden", songs.get(0).getTitle());
        assertEquals("Out", songs.get(3).getTitle());

        // The song menu blacklists a song; with the folder flag, the song's folder is excluded.
        Preferences.addToBlacklist(songs.get(0), activity, false);
        // The true flag excludes Out's folder as well, so Out too, from the same album, leaves
        // with it.
        Preferences.addToBlacklist(songs.get(3), activity, true);
        assertEquals(Arrays.asList("Kept", "Next door"),
                titles(new RecentlyAddedLoader(activity).loadInBackground()));
        // The id query filters too, so even an explicit request for all five ids returns only the
        // two kept songs.
        assertEquals(Arrays.asList("Kept", "Next door"),
                titles(SongUtils.getSongs(activity, SongUtils.getIds(songs))));

        // The lists screen shows the path and the folder; a tap removes them as it does.
        assertEquals(Collections.singletonList(songs.get(0).getPath()),
                PreferenceUtils.getBlacklistedPaths(activity));
        String folder = PreferenceUtils.getExcludedFolders(activity).get(0);
        BlacklistHelper.removeFromBlacklist(songs.get(0).getPath(), activity);
        // The excluded folder is passed back with a trailing percent sign, the form this helper is
        // given here.
        BlacklistHelper.removeExcludedPath(folder + "%", activity);
        // All five songs return once both entries are gone.
        assertEquals(5, new RecentlyAddedLoader(activity).loadInBackground().size());
        assertEquals(0, PreferenceUtils.getExcludedFolders(activity).size());
    }
}
