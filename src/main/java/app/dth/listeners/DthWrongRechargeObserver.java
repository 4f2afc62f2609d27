/*
 * Keeps the empty-state display of the DTHWrongRechargeList screen in step with its adapter's
 * contents. Each overridden callback ignores which positions changed and only asks for a fresh
 * empty-state check.
 */
package app.dth.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Forwards every adapter change event to list.recyclerView.refreshEmptyState().
 */
public class DthWrongRechargeObserver extends RecyclerView.AdapterDataObserver {

    /**
     * The observer holds this screen for as long as it stays registered with the adapter.
     */
    public final DTHWrongRechargeList list;

    public DthWrongRechargeObserver(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        list.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        list.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // This also calls the two-argument onItemRangeChanged first, so the refresh runs twice
        // for this event.
        onItemRangeChanged(positionStart, itemCount);
        list.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // Insertions and removals can move the list between empty and non-empty, so they trigger
        // the same refresh.
        list.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        list.recyclerView.refreshEmptyState();
    }
}
