/*
 * Shows a list of strings fed by a loader. The fragment takes its context when attached to an
 * AppCompatActivity, inflates a list and an empty-message view, and starts loader 0 once the
 * activity exists. Each load result is copied into the adapter when it is a ListRecyclerAdapter
 * and the adapter is notified. The list or the message is then shown, depending on whether the
 * adapter has rows, and a reset clears the items. Options menu picks are passed by id to
 * onItemSelected.
 */
package us.music.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;

import java.util.ArrayList;
import java.util.List;

import us.music.adapters.ListRecyclerAdapter;
import us.music.adapters.RecyclerAdapter;

/**
 * A list of strings fed by a loader, with a message in place of an empty list. Subclasses give
 * the adapter, loader, layout manager and message, and handle taps on rows and menu items.
 */
public abstract class RecyclerLoaderFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<String>>, RecyclerAdapter.OnItemClickListener {

    protected Context context;
    protected RecyclerAdapter adapter;

    private RecyclerView recyclerView;
    private TextView emptyView;

    public abstract RecyclerAdapter createAdapter();

    protected abstract Loader<List<String>> createLoader();

    protected abstract String getEmptyMessage(AppCompatActivity activity);

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * An options menu item with this id was picked.
     */
    public abstract void onItemSelected(int id);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host sets context; any other host leaves it as it was.
        if (context instanceof AppCompatActivity) {
            onAttach((AppCompatActivity) context);
        }
    }

    protected void onAttach(AppCompatActivity activity) {
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_recycler_loader, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.core_list);
        emptyView = (TextView) view.findViewById(R.id.core_empty);
        // A new adapter and layout manager are made each time the view is created, and the adapter
        // must be set before a load result arrives, since onLoadFinished and onLoaderReset use it
        // without a null check.
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        // The host has to be an AppCompatActivity for this cast to succeed.
        emptyView.setText(getEmptyMessage((AppCompatActivity) getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already has id 0, so createLoader runs only when none
        // exists yet, and a kept result is delivered again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        return createLoader();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
        // The data is copied into a new list, so the adapter does not share the loader's list;
        // null data becomes an empty list. Adapters of other types are only notified, and their
        // own count then decides which view shows.
        if (adapter instanceof ListRecyclerAdapter) {
            ((ListRecyclerAdapter<String, ?>) adapter).items =
                    data != null ? new ArrayList<>(data) : new ArrayList<String>();
        }
        refreshAdapter();
        // For example, a load of 0 strings hides the list and shows the message, while a load of 3
        // strings hides the message and shows the list.
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
        // With items null the list adapter reports zero rows until the next load; the visibility
        // of the list and the message is left unchanged.
        if (adapter instanceof ListRecyclerAdapter) {
            ((ListRecyclerAdapter<?, ?>) adapter).items = null;
        }
        refreshAdapter();
    }

    protected void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    protected void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onItemSelected(item.getItemId());
        // The id is passed on first, and then the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }
}
