/*
 * Shows a list of path strings, kept by ListRecyclerAdapter, as one text row each, with the whole
 * path as the row's text.
 */
package com.zenrivo.stylemusicnokiax6.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.stylemusicnokiax6.R;

import us.music.adapters.ListRecyclerAdapter;

/**
 * One row per path (a blacklisted song or an excluded folder); a tap goes to the listener set with
 * setOnItemClickListener.
 */
public class PathAdapter extends ListRecyclerAdapter<String, PathAdapter.PathHolder> {

    @Override
    public PathHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PathHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_path, parent, false));
    }

    @Override
    public void onBindViewHolder(PathHolder holder, int position) {
        // getItem reads the string from the base class's list.
        holder.path.setText(getItem(position));
    }

    static final class PathHolder extends RecyclerView.ViewHolder {
        final TextView path;

        PathHolder(View itemView) {
            super(itemView);
            // The item_path layout's root must itself be a TextView, or this cast throws when a
            // row is made.
            path = (TextView) itemView;
        }
    }
}
