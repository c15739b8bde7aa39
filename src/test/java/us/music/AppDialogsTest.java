/*
 * Checks the promo dialog in its two forms, that their buttons report to the shared callback in
 * order, and that the rate dialog either starts the store intent or shows a no-store toast.
 */
package us.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import us.music.utils.DialogHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void promoFormsDifferAndButtonsReachTheCallback() {
        final List<DialogAction> actions = new ArrayList<>();
        DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
            @Override
            public void onAction(DialogAction action) {
                actions.add(action);
            }
        };
        AppDialogs.showDialog(activity, "promo", callback);
        MaterialDialog plain = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The plain form hides its neutral button; the alternate form below shows one and sets the
        // given text as its content.
        assertEquals(View.GONE, plain.getActionButton(DialogAction.NEUTRAL).getVisibility());
        plain.getActionButton(DialogAction.NEGATIVE).performClick();

        AppDialogs.showAlternateDialog(activity, "promo", callback);
        MaterialDialog alternate = (MaterialDialog) ShadowDialog.getLatestDialog();
        alternate.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("promo", alternate.getContentView().getText().toString());
        // Two recorded actions, negative then neutral, show each dialog forwarded its button press
        // to the same callback once.
        assertEquals(2, actions.size());
        assertEquals(DialogAction.NEGATIVE, actions.get(0));
        assertEquals(DialogAction.NEUTRAL, actions.get(1));
    }

    @Test
    public void rateOpensTheStorePageOrTellsThereIsNoStore() {
        AppRater.showRateDialog(activity, "dev@example.com");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // With activity checks off, Robolectric records the started intent, whose data is the
        // market details link for this package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // Turning checks on makes the same market intent fail to resolve, so the dialog must fall
        // back to the lib_no_store toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppRater.showRateDialog(activity, "dev@example.com");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(com.zenrivo.stylemusicnokiax6.R.string.lib_no_store),
                ShadowToast.getTextOfLatestToast());
    }
}
