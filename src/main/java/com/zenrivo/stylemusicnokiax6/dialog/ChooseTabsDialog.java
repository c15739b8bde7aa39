/*
 * Shows the stored tabs in a list the user can reorder by dragging. The drag-drop manager wraps
 * TabsAdapter, so moves reorder the adapter's own list, and the OK callback reads that list back
 * from the adapter and serializes it.
 */
package com.zenrivo.stylemusicnokiax6.dialog;

import android.app.Dialog;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.zenrivo.stylemusicnokiax6.R;
import com.zenrivo.stylemusicnokiax6.adapter.TabsAdapter;

import java.util.List;

import us.music.model.TabItem;
import us.music.util.AppPreferences;

/**
 * Lets the user drag tabs into order and toggle them. Saves them under "choose_tab" only from onPositive.
 */
public final class ChooseTabsDialog extends DialogFragment {
    /**
     * Created in onCreateDialog and used again in onPause to cancel a drag, so onPause relies on
     * the dialog having been built.
     */
    RecyclerViewDragDropManager dragDropManager;
    private AppCompatActivity activity;
    /**
     * Label of the positive button; nothing here changes it from OK.
     */
    private int buttonLabel = R.string.ok;

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.activity = (AppCompatActivity) getActivity();
        View view = this.activity.getLayoutInflater().inflate(R.layout.dialog_recyclerview, null, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tabs_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        // The adapter is final so the button callback can read this same instance after the user
        // has rearranged it.
        final TabsAdapter tabsAdapter = new TabsAdapter(AppPreferences.getInstance(this.activity).getTabs(false));
        this.dragDropManager = new RecyclerViewDragDropManager();
        this.dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
        // The RecyclerView is given the manager's wrapper rather than tabsAdapter itself, and the
        // manager is attached only after the adapter and animator are set.
        RecyclerView.Adapter wrappedAdapter = this.dragDropManager.createWrappedAdapter(tabsAdapter);
        RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        // Before Lollipop item shadows have to be drawn by a decoration
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            recyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        }
        this.dragDropManager.attachRecyclerView(recyclerView);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        dialogBuilder.title(this.activity.getString(R.string.choose_tabs));
        // Passing false to customView skips the dialog's own scroll wrapper and leaves scrolling
        // to the RecyclerView.
        return dialogBuilder.customView(view, false).positiveText(this.buttonLabel).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
            // Saves the current order and enabled state, then dismisses. onNegative dismisses without
            // saving.
            @Override
            public final void onPositive(MaterialDialog materialDialog) {
                AppPreferences prefs = AppPreferences.getInstance(ChooseTabsDialog.this.activity);
                List<TabItem> list = tabsAdapter.getTabs();
                // Stored as "name:y|n" entries separated by ';'
                StringBuilder builder = new StringBuilder();
                int listLength = list.size();
                // For tabs Songs (enabled) and Albums (disabled) the loop builds Songs:y;Albums:n.
                // The separator is skipped after the last entry, and an empty list stores an empty
                // string.
                for (int i = 0; i < listLength; i++) {
                    TabItem entry = list.get(i);
                    builder.append(entry.getName());
                    builder.append(":");
                    builder.append(entry.isEnabled() ? "y" : "n");
                    if (i != listLength - 1) {
                        builder.append(";");
                    }
                }
                prefs.put("choose_tab", builder.toString());
                ChooseTabsDialog.this.dismiss();
            }

            @Override
            public final void onNegative(MaterialDialog materialDialog) {
                ChooseTabsDialog.this.dismiss();
            }
        }).build();
    }

    public final void onResume() {
        super.onResume();
    }

    public final void onPause() {
        // Ending any drag in progress stops it from continuing after the dialog leaves the
        // foreground.
        this.dragDropManager.cancelDrag();
        super.onPause();
    }

    public final void onDestroyView() {
        super.onDestroyView();
    }
}
