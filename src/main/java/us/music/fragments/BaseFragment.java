package us.music.fragments;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import us.music.listeners.AdapterPauseListener;
import us.music.listeners.SwipeCallback;

/**
 * A screen fragment: its host activity, its root view and its list of most played songs.
 */
public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity activity;
    protected View rootView;
    protected RecyclerView mostPlayedRecycler;

    private SwipeCallback pauseOnScroll;

    /**
     * Finds the views and starts their loaders, once the fragment has its activity.
     */
    protected abstract void initViews();

    /**
     * With the "pause_on_scroll" setting on, the list's adapter is paused while the list
     * scrolls and resumed when it rests; with it off, the adapter is never paused. Called again
     * when the setting changes.
     */
    protected void setupRecyclerView(RecyclerView recyclerView, AppCompatActivity activity,
                                     final AdapterPauseListener listener) {
        if (pauseOnScroll != null) {
            recyclerView.removeOnScrollListener(pauseOnScroll);
            pauseOnScroll = null;
            listener.resumeAdapter();
        }
        if (PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pause_on_scroll", true)) {
            pauseOnScroll = new SwipeCallback() {
                @Override
                public void onScrollStart() {
                    listener.pauseAdapter();
                }

                @Override
                public void onScrollEnd() {
                    listener.resumeAdapter();
                }
            };
            recyclerView.addOnScrollListener(pauseOnScroll);
        }
    }
}
