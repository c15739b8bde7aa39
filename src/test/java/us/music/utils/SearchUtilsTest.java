/*
 * Checks that song search matches any part of a title and treats quotes, SQL-like text and percent
 * signs as literal characters.
 */
package us.music.utils;

import android.content.Context;

import com.zenrivo.stylemusicnokiax6.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.music.models.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilsTest {

    @Test
    public void findsSongsByPartOfTheTitleAndQuotesOrWildcardsLiterally() {
        TestHost.installMedia();
        TestHost.addSong("Hello World", "Ann", "One", 60000);
        TestHost.addSong("Goodbye", "Ann", "One", 60000);
        Context context = TestHost.app();

        // The match runs across the space in the middle of "Hello World", so the search is a plain
        // substring test, not a word-prefix one.
        List<Song> found = SearchUtils.searchSongs(context, "lo wor");
        assertEquals(1, found.size());
        assertEquals("Hello World", found.get(0).getTitle());
        assertTrue(SearchUtils.searchSongs(context, "'").isEmpty());
        assertTrue(SearchUtils.searchSongs(context, "o'; DROP TABLE audio; --").isEmpty());
        // A percent sign would match every title if used as a wildcard, so getting nothing back
        // shows it is matched as a literal character.
        assertTrue(SearchUtils.searchSongs(context, "%").isEmpty());
        // Both Hello World and Goodbye contain an o.
        assertEquals(2, SearchUtils.searchSongs(context, "o").size());
    }
}
