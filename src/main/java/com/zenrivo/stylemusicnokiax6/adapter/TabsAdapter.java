package com.zenrivo.stylemusicnokiax6.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.zenrivo.stylemusicnokiax6.R;

import java.util.ArrayList;
import java.util.List;

import us.music.model.TabItem;

/**
 * The main screen's tabs: a row's handle drags it to a new place and its check box shows or hides
 * the tab. Each tab keeps its first position as its id, so ids stay stable through moves.
 */
public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.TabHolder>
        implements DraggableItemAdapter<TabsAdapter.TabHolder> {

    private final List<TabItem> tabs;
    private final List<Long> ids = new ArrayList<>();

    public TabsAdapter(List<TabItem> tabs) {
        this.tabs = new ArrayList<>(tabs);
        for (int i = 0; i < tabs.size(); i++) {
            ids.add((long) i);
        }
        setHasStableIds(true);
    }

    /** The tabs in their current order, with their shown or hidden state. */
    public List<TabItem> getTabs() {
        return tabs;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(final TabHolder holder, int position) {
        final TabItem tab = tabs.get(position);
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(tab.getName());
        holder.check.setChecked(tab.isEnabled());
        holder.check.setOnCheckedChangeListener((button, checked) -> tab.setEnabled(checked));
    }

    @Override
    public boolean onCheckCanStartDrag(TabHolder holder, int position, int x, int y) {
        View handle = holder.handle;
        return x >= handle.getLeft() && x <= handle.getRight()
                && y >= handle.getTop() && y <= handle.getBottom();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(TabHolder holder, int position) {
        // Every tab may go anywhere.
        return null;
    }

    /** Called once when a drag ends on a new place; the rows already show the new order. */
    @Override
    public void onMoveItem(int from, int to) {
        tabs.add(to, tabs.remove(from));
        ids.add(to, ids.remove(from));
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Nothing changes until the drag ends.
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    static final class TabHolder extends AbstractDraggableItemViewHolder {
        final View handle;
        final CheckBox check;

        TabHolder(View itemView) {
            super(itemView);
            handle = itemView.findViewById(R.id.tab_handle);
            check = (CheckBox) itemView.findViewById(R.id.tab_check);
        }
    }
}
