package us.music.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerAdapter over the list in {@link #items}.
 */
public abstract class ListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerAdapter<VH> {

    /** The rows; null shows none. */
    public List<T> items;

    /**
     * The row's item, or null for a position outside the list.
     */
    public T getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
