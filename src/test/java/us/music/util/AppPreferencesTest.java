/*
 * Checks how AppPreferences turns the stored tab setting into a list of named tabs and filters it
 * to the enabled ones.
 */
package us.music.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.music.model.TabItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultTabsAreTheLibraryTabsAllShown() {
        // Passing false asks for every tab, disabled ones included.
        List<TabItem> tabs = AppPreferences.getInstance(context).getTabs(false);
        assertEquals(5, tabs.size());
        String[] names = {"Songs", "Albums", "Artists", "Genres", "Playlists"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.get(i).getName());
            assertTrue(tabs.get(i).isEnabled());
        }
    }

    @Test
    public void savedTabsKeepTheirOrderAndState() {
        // The stored form is name:flag pairs joined by semicolons, where y marks a tab as shown
        // and n as hidden, and the list order follows the string.
        AppPreferences.getInstance(context).put("choose_tab", "Artists:y;Songs:n;Albums:y");
        List<TabItem> all = AppPreferences.getInstance(context).getTabs(false);
        assertEquals(3, all.size());
        assertEquals("Artists", all.get(0).getName());
        assertEquals("Songs", all.get(1).getName());
        assertFalse(all.get(1).isEnabled());
        // Passing true drops Songs, leaving Artists then Albums, so Albums sits at index 1.
        List<TabItem> shown = AppPreferences.getInstance(context).getTabs(true);
        assertEquals(2, shown.size());
        assertEquals("Albums", shown.get(1).getName());
    }
}
