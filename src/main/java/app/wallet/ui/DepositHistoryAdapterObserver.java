/*
 * Keeps the empty-state display of the deposit history list in step with its adapter. Whenever
 * items are changed, inserted or removed, it asks the history screen's list view to refresh its
 * empty state. Moved items are not overridden, so they trigger no refresh.
 */
package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

/**
 * Forwards adapter changes to history.recyclerView.refreshEmptyState(): full changes, range changes,
 * inserts and removals.
 */
public class DepositHistoryAdapterObserver extends RecyclerView.AdapterDataObserver {

    /**
     * The observer reads history.recyclerView on every callback, so that view must be set before
     * the adapter reports any change.
     */
    public final DepositHistory history;

    public DepositHistoryAdapterObserver(DepositHistory history) {
        this.history = history;
    }

    @Override
    public void onChanged() {
        history.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        history.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The payload is ignored, so partial-update notifications are handled the same way as full
        // range changes.
        onItemRangeChanged(positionStart, itemCount);
        history.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        history.recyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        history.recyclerView.refreshEmptyState();
    }

}
