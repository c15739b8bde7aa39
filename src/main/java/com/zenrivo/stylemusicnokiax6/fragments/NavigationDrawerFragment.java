/*
 * Builds the navigation drawer's list, with a header row that shows artwork, track name and artist
 * name, and passes item taps on to the host activity. onCreateView inflates a dark or light list,
 * adds the header and an adapter that starts empty. The host must then call setUp with the
 * DrawerLayout, titles and icons, and setUp uses the adapter made in onCreateView. The selected
 * position is kept in selectedPosition, saved and restored through the instance-state bundle, and
 * sent to the list, the adapter and the host callback on each tap. The header update and reset
 * methods write to views found in onCreateView, so that method must run first.
 */
package com.zenrivo.stylemusicnokiax6.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.adapters.NavigationDrawerAdapter;
import com.zenrivo.stylemusicnokiax6.artwork.ArtworkLoader;
import com.zenrivo.stylemusicnokiax6.utils.ThemeUtils;
import com.zenrivo.stylemusicnokiax6.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import us.music.utils.ThemeManager;

public class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {
    /**
     * Bundle key under which selectedPosition survives recreation; onCreate reads it and
     * onSaveInstanceState writes it.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Created in onCreateView with empty arrays and filled by setUp, so it is null until the view
     * exists.
     */
    public NavigationDrawerAdapter adapter;
    /**
     * Set by initActivity and used as the context for ArtworkLoader in the header update methods.
     */
    private Activity activity;
    /**
     * Holds the host activity when it implements NavigationDrawerCallbacks, otherwise null;
     * onDetach clears it.
     */
    private NavigationDrawerCallbacks callbacks;
    private ImageView albumArtView;
    private CircleImageView artistArtView;
    private TextView artistNameView;
    /**
     * Assigned only in setUp and null until then, which the click handler, isDrawerOpen and
     * closeDrawer check for.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    /**
     * Checked list row, where the header is row 0; starts at 0 unless restored from a saved state.
     */
    private int selectedPosition = 0;
    private TextView trackNameView;

    /**
     * Implemented by the host to react to a drawer row tap; the position it receives counts the
     * header row.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView normally sets activity already; this covers the case where getActivity
        // returned null there.
        if (this.activity == null) {
            initActivity();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen once, at inflation, from the global dark-theme flag, and the root
        // of either layout is cast to ListView.
        if (ThemeManager.getInstance().darkTheme) {
            this.drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_dark, container, false);
        } else {
            this.drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_light, container, false);
        }
        if (getActivity() != null) {
            initActivity();
        }
        this.drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because a header view is added, position counts the header row; the same value goes to
                // the list, the callback and the adapter.
                NavigationDrawerFragment.this.selectedPosition = position;
                if (NavigationDrawerFragment.this.drawerListView != null) {
                    NavigationDrawerFragment.this.drawerListView.setItemChecked(position, true);
                }
                if (NavigationDrawerFragment.this.drawerLayout != null) {
                    NavigationDrawerFragment.this.drawerLayout.closeDrawers();
                }
                if (NavigationDrawerFragment.this.callbacks != null) {
                    NavigationDrawerFragment.this.callbacks.onNavigationItemSelected(position);
                }
                if (NavigationDrawerFragment.this.adapter != null) {
                    NavigationDrawerFragment.this.adapter.setSelectedPosition(position);
                }
            }
        });
        // The adapter starts with no items; setUp supplies the titles and icons later.
        this.adapter = new NavigationDrawerAdapter(getActivity(), new String[0], new int[0], ThemeUtils.getCurrentTheme());
        View navView = inflater.inflate(R.layout.navigation_view_header, this.drawerListView, false);
        this.albumArtView = (ImageView) navView.findViewById(R.id.albumart);
        this.artistArtView = (CircleImageView) navView.findViewById(R.id.artist_art);
        this.trackNameView = (TextView) navView.findViewById(R.id.txt_track_name);
        this.artistNameView = (TextView) navView.findViewById(R.id.txt_artist_name);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set; it takes position 0, so menu items start at 1.
        this.drawerListView.addHeaderView(navView);
        this.drawerListView.setAdapter(this.adapter);
        // The header starts blank: album area in the primary color, empty texts and the
        // placeholder for artist art.
        resetHeader();
        // Re-checks the restored row; on a fresh start this is 0, the header.
        this.drawerListView.setItemChecked(this.selectedPosition, true);
        return this.drawerListView;
    }

    /**
     * Caches the activity and applies the shared list styling. It can run from both onCreateView
     * and onActivityCreated.
     */
    private void initActivity() {
        this.activity = getActivity();
        ViewUtils.setupListView(getActivity(), this.drawerListView);
    }

    public final boolean isDrawerOpen() {
        return this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Must follow onCreateView, because it uses the adapter created there.
     */
    public final void setUp(DrawerLayout drawerLayout, int[] titleIcons, String[] titles) {
        this.drawerLayout = drawerLayout;
        this.adapter.setItems(titles, titleIcons);
        // The adapter's highlight starts at 2 whatever selectedPosition holds; the next tap
        // replaces it.
        this.adapter.setSelectedPosition(2);
        this.adapter.notifyDataSetChanged();
        // The cast requires the host to be an AppCompatActivity; with no activity, the action bar
        // is not set up.
        ActionBar supportActionBar = getActivity() == null ? null : ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            // The home button shows the menu icon, and onOptionsItemSelected opens the drawer when
            // it is pressed.
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Registering this fragment lets onDrawerOpened and onDrawerClosed rebuild the options
        // menu.
        this.drawerLayout.addDrawerListener(this);
    }

    /**
     * Uses the header views found in onCreateView, so calling it earlier throws a
     * NullPointerException.
     */
    public final void resetHeader() {
        this.albumArtView.setImageDrawable(new ColorDrawable(ThemeManager.getInstance().getPrimaryColor()));
        this.trackNameView.setText("");
        this.artistNameView.setText("");
        // Uses the same placeholder kind 3 that the other methods pass when loading into the
        // artist view.
        this.artistArtView.setImageResource(ArtworkLoader.getInstance(this.artistArtView.getContext()).getPlaceholderResource(3));
    }

    /**
     * isArtist tells which view the given bitmap belongs to, and ArtworkLoader fills the other
     * view from artKey. For example, with isArtist true the bitmap goes to the circular artist
     * view and the album area loads with kind 2; with false the roles swap and kind 3 is used. A
     * null bitmap leaves its view unchanged.
     */
    public final void updateHeaderWithBitmap(Bitmap bitmap, String artKey, String trackName, String artistName, boolean isArtist) {
        if (isArtist) {
            if (bitmap != null) {
                this.artistArtView.setImageBitmap(bitmap);
            }
            ArtworkLoader.getInstance(this.activity).loadWithPlaceholder(this.albumArtView, artKey, 2, artistName);
        } else {
            if (bitmap != null) {
                this.albumArtView.setImageBitmap(bitmap);
            }
            ArtworkLoader.getInstance(this.activity).loadWithPlaceholder(this.artistArtView, artKey, 3, artistName);
        }
        this.trackNameView.setText(trackName);
        this.artistNameView.setText(artistName);
    }

    /**
     * Resets the album area to the theme's primary color and loads artwork only into the artist
     * view.
     */
    public final void updateHeaderWithArt(String artKey, String trackName, String artistName) {
        this.albumArtView.setImageDrawable(new ColorDrawable(ThemeManager.getInstance().getPrimaryColor()));
        this.artistNameView.setText(artistName);
        this.trackNameView.setText(trackName);
        ArtworkLoader.getInstance(this.activity).loadWithPlaceholder(this.artistArtView, artKey, 3, artistName);
    }

    /**
     * Only an album area that still shows a plain color is repainted, so it picks up a changed
     * primary color; a loaded image is kept.
     */
    public final void refreshAlbumArt() {
        if (this.albumArtView.getDrawable() instanceof ColorDrawable) {
            this.albumArtView.setImageDrawable(new ColorDrawable(ThemeManager.getInstance().getPrimaryColor()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted; callbacks stays null, and taps
        // then update only the list and the adapter.
        try {
            this.callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so taps after detach reach no callback.
        this.callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, this.selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here, by opening the drawer; every other item goes to
        // the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Depends on setUp having assigned drawerLayout.
        this.drawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // isAdded guards against drawer events after detach, when getActivity would return null;
        // the options menu is rebuilt for the new drawer state.
        if (isAdded()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (isAdded()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Does nothing until setUp has supplied a DrawerLayout.
     */
    public final void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawers();
        }
    }
}
