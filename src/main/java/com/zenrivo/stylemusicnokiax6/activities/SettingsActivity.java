/*
 * Starts three loaders on creation, NAMES, PRIMARY and ACCENT, whose results fill the colour names
 * and the two colour arrays. It hosts SettingsFragment, which routes clicks on five preferences
 * back here, to a dialog or to another screen. A colour click goes through chooseColor, which
 * waits for both the names and the matching colours. onColorChosen then stores the pick with its
 * list position, applies a theme colour to this screen at once, and sends a local broadcast naming
 * the change. A position in the name list is the index into the colour array, so the arrays must
 * line up.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.dialog.ChooseTabsDialog;
import com.zenrivo.stylemusicnokiax6.loaders.PrimaryIntArrayLoader;
import com.zenrivo.stylemusicnokiax6.loaders.SecondaryIntArrayLoader;
import com.zenrivo.stylemusicnokiax6.loaders.StringArrayLoader;

import us.music.utils.AppPrefs;

/**
 * The settings: one screen holding every setting the app reads, in the app's default
 * preferences, so the main screen's listener sees each change. The theme and accent colours are
 * picked from lists the array loaders read; a pick is stored and sent to the main screen.
 */
public class SettingsActivity extends BaseMusicSettingsActivity implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * These are loader ids. onLoadFinished switches on them too, and any id other than NAMES and
     * PRIMARY is treated as the accent loader.
     */
    private static final int NAMES = 0;
    private static final int PRIMARY = 1;
    private static final int ACCENT = 2;

    /**
     * Each array stays null until its loader delivers.
     */
    private String[] names;
    private int[] primaryColors;
    private int[] accentColors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The up arrow this shows is handled by onOptionsItemSelected below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment, so adding one only when
        // there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        }
        // initLoader reuses a loader that already exists under the id, so a recreated screen gets
        // the loaded arrays again without a reload.
        getSupportLoaderManager().initLoader(NAMES, null, this);
        getSupportLoaderManager().initLoader(PRIMARY, null, this);
        getSupportLoaderManager().initLoader(ACCENT, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case NAMES:
                return new StringArrayLoader(this);
            case PRIMARY:
                return new PrimaryIntArrayLoader(this);
            default:
                return new SecondaryIntArrayLoader(this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case NAMES:
                names = (String[]) data;
                break;
            case PRIMARY:
                primaryColors = (int[]) data;
                break;
            default:
                accentColors = (int[]) data;
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /** Shows the colour list once it is loaded, the stored colour checked. */
    final void chooseColor(final boolean accent) {
        final int[] colors = accent ? accentColors : primaryColors;
        // A click before both the names and that colour list have arrived does nothing.
        if (names == null || colors == null) {
            return;
        }
        AppPrefs prefs = AppPrefs.getInstance(this);
        new AlertDialog.Builder(this)
                .setTitle(accent ? R.string.pref_choose_accent_color : R.string.pref_choose_theme_color)
                .setSingleChoiceItems(names, accent ? prefs.getAccentPosition() : prefs.getThemePosition(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The value which indexes both names and colors: picking entry 2
                                // stores colors[2] with position 2.
                                onColorChosen(accent, colors[which], which);
                            }
                        })
                .show();
    }

    /** Stores the colour, re-colours this screen for a theme colour and tells the main screen. */
    final void onColorChosen(boolean accent, int color, int position) {
        AppPrefs prefs = AppPrefs.getInstance(this);
        // An accent colour is only stored and broadcast; only a theme colour is also applied to
        // this screen at once.
        if (accent) {
            prefs.setAccentColor(color, position);
        } else {
            prefs.setThemeColor(color, position);
            setActionBarColor(color);
            applySystemBarColor(color);
        }
        // The action is "accent_color_changed" or "theme_color_changed", with the colour in the
        // "color" extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(accent ? "accent_color_changed" : "theme_color_changed").putExtra("color", color));
    }

    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        /**
         * Each key must exist in R.xml.preferences, because findPreference's result is used
         * without a null check.
         */
        private static final String[] ENTRIES = {"choose_theme_color", "choose_accent_color", "choose_tab",
                "blacklist", "excluded_folders"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            for (String key : ENTRIES) {
                findPreference(key).setOnPreferenceClickListener(this);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The cast holds only while the fragment is hosted by SettingsActivity.
            SettingsActivity activity = (SettingsActivity) getActivity();
            switch (preference.getKey()) {
                case "choose_theme_color":
                    activity.chooseColor(false);
                    break;
                case "choose_accent_color":
                    activity.chooseColor(true);
                    break;
                case "choose_tab":
                    new ChooseTabsDialog().show(activity.getSupportFragmentManager(), "choose_tab");
                    break;
                // Only "blacklist" and "excluded_folders" reach here.
                default:
                    // ExcludedPathActivity type 0 lists the blacklist, 1 the excluded folders.
                    startActivity(new Intent(activity, ExcludedPathActivity.class)
                            .putExtra("type", "blacklist".equals(preference.getKey()) ? 0 : 1));
                    break;
            }
            // Returning true marks every listed click as handled.
            return true;
        }
    }
}
