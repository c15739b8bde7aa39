/*
 * Shows ChooseTabsDialog over a running MainActivity, unticks the first tab, presses the positive
 * button, and checks the string saved under "choose_tab" in the default shared preferences.
 */
package com.zenrivo.stylemusicnokiax6.dialog;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.TestHost;
import com.zenrivo.stylemusicnokiax6.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ChooseTabsDialogTest {

    @Test
    public void saveStoresTheTabsUnderChooseTab() {
        TestHost.installMedia();
        MainActivity activity = TestHost.startMain().get();
        ChooseTabsDialog tabs = new ChooseTabsDialog();
        tabs.show(activity.getSupportFragmentManager(), "tabs");
        // Runs the fragment transaction and first layout, so the dialog and its list's view
        // holders exist before they are looked up.
        idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) tabs.getDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.tabs_list);

        // Hide the first tab, then save.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tab_check).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the save run before the preference is read.
        idleMainLooper();

        // Each tab is saved as name:y or name:n, joined by semicolons in list order. Songs is n
        // because its check was clicked, and the other four stay y.
        assertEquals("Songs:n;Albums:y;Artists:y;Genres:y;Playlists:y",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("choose_tab", null));
    }
}
