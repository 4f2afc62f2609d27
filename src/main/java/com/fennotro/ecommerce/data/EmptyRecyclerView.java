/*
 * Keeps the list and a separate "empty" view mutually exclusive, based on whether the adapter
 * reports zero items. An observer is moved from the old adapter to the new one in setAdapter, so
 * later change, insert and remove notifications recheck the count. Setting the adapter or the
 * empty view rechecks it at once, and the alias methods all delegate to refreshEmptyState.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    public View emptyView;

    /**
     * Only change, insert and remove are overridden, since those are the notifications here that
     * can alter the item count; other notifications keep the default behaviour and trigger no
     * recheck.
     */
    public final RecyclerView.AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshEmptyState();
        }
    };

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregister from the outgoing adapter first, or it would keep toggling this view's
        // visibility after being replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Registering an observer fires no callback, so the new adapter's count is checked
        // explicitly here.
        refreshEmptyState();
    }

    public EmptyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the empty view in place of the list while the adapter has no items
    public void refreshEmptyState() {
        // Does nothing until both an empty view and an adapter exist. For example, with 0 items
        // the empty view becomes VISIBLE and the list GONE, and with 3 items it is the reverse.
        if (emptyView != null && getAdapter() != null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    /** The same check under the names the screens call it by. */
    public void checkIfEmpty() {
        refreshEmptyState();
    }

    public void updateEmptyView() {
        refreshEmptyState();
    }

    public void onDataChanged() {
        refreshEmptyState();
    }

    /** The obfuscated name some screens still call it by. */
    public void R() {
        refreshEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        refreshEmptyState();
    }
}
