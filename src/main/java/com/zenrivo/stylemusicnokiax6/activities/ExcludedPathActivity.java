/*
 * Shows one of three screens, chosen by the "type" intent extra: blacklisted songs (0), excluded
 * folders (1) or the FAQ (2). The nested PathListFragment loads the entries for the current type
 * and removes an entry when it is tapped. A removal updates BlacklistHelper, drops the row from
 * the adapter and broadcasts a refresh. The static listType is written in onCreate before any
 * fragment is shown, and the fragment reads it for loading, empty messages and removal.
 */
package com.zenrivo.stylemusicnokiax6.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.adapters.PathAdapter;
import com.zenrivo.stylemusicnokiax6.loaders.PlaylistNamesLoader;
import com.zenrivo.stylemusicnokiax6.ui.FaqFragment;
import com.zenrivo.stylemusicnokiax6.utils.ImageUtils;

import java.util.List;

import us.music.adapters.ListRecyclerAdapter;
import us.music.adapters.RecyclerAdapter;
import us.music.fragments.RecyclerLoaderFragment;
import us.music.utils.BlacklistHelper;
import us.music.utils.ToastUtils;

public class ExcludedPathActivity extends BaseMusicActivity {

    /**
     * Static so the static nested fragment can read it. It stays -1 until onCreate runs, and a
     * missing extra gives 0, which means the blacklist.
     */
    public static int listType = -1;//listType 0 means blacklist.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        ImageUtils.applyBackground(this, getSupportActionBar(), findViewById(R.id.background));
        enableUpNavigation();
        listType = getIntent().getIntExtra("type", 0);

        // Any type other than 0, 1 or 2 shows no fragment and sets no title.
        switch (listType) {
            case 0:
                getSupportActionBar().setTitle(R.string.blacklist);
                showFragment(new PathListFragment());
                break;

            case 1:
                getSupportActionBar().setTitle(R.string.excluded_path);
                showFragment(new PathListFragment());
                break;

            case 2:
                getSupportActionBar().setTitle(R.string.faq);
                showFragment(new FaqFragment());
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow acts like the back button, and the event is still passed on
            // to super.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public static final class PathListFragment extends RecyclerLoaderFragment {

        @Override
        public final RecyclerAdapter createAdapter() {
            return new PathAdapter();
        }

        @Override
        protected final void onAttach(AppCompatActivity activity) {
            // The options menu is turned on before the base class handles the attach.
            setHasOptionsMenu(true);
            super.onAttach(activity);
        }

        @Override
        protected final Loader<List<String>> createLoader() {
            // A single loader serves both lists, since it is told which one through listType.
            return new PlaylistNamesLoader(context, listType);
        }

        @Override
        protected final String getEmptyMessage(AppCompatActivity activity) {
            // Any non-zero type, not only 1, gets the excluded-folder empty message.
            if (listType != 0)
                return activity.getString(R.string.no_excluded_folder_add_info);
            else
                return activity.getString(R.string.no_black_listed_song_add_info);
        }

        @Override
        protected final RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(context);
        }

        @Override
        public final void onItemSelected(int id) {

        }

        @Override
        public final void onItemClick(View view, int position) {
            final String data = ((PathAdapter) adapter).getItem(position);
            // A null item at this position makes the tap do nothing.
            if (data != null) {
                if (listType == 0) {
                    BlacklistHelper.open(context);
                    BlacklistHelper.removeFromBlacklist(data, context);
                    ToastUtils.show(context, context.getString(R.string.removed_from_blacklist), Toast.LENGTH_LONG);
                } else {
                    BlacklistHelper.open(context);
                    // An excluded path gets a trailing "%" before removal, while a blacklisted
                    // song is removed by its plain value.
                    BlacklistHelper.removeExcludedPath(data + "%", context);
                    ToastUtils.show(context, context.getString(R.string.removed_from_excluded_path), Toast.LENGTH_LONG);
                }
                ListRecyclerAdapter pathAdapter = (PathAdapter) adapter;
                // The row is removed by position from the backing list and the adapter is told
                // about that exact position, so the list and the view stay in step.
                if (pathAdapter.items != null) {
                    pathAdapter.items.remove(position);
                    pathAdapter.notifyItemRemoved(position);
                }
                // Broadcasts "MusicService.REFRESH" so that receivers can reload after the change.
                context.sendBroadcast(new Intent("MusicService.REFRESH"));
                // Once the last entry is removed, the empty view with getEmptyMessage's text
                // replaces the list.
                if (adapter.getItemCount() == 0)
                    showEmptyView();
            }
        }

        @Override
        protected final void refreshAdapter() {

            // Each refresh sets this fragment as the click listener again and redraws every row.
            adapter.setOnItemClickListener(this);
            adapter.notifyDataSetChanged();
        }
    }


}
