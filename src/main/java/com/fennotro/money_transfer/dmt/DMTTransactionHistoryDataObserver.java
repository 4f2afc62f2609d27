/*
 * Keeps the transaction history list in step with its adapter: every data change the adapter
 * reports, whether a full change, a ranged change, an insert or a removal, ends in a call to R()
 * on the history screen's recyclerView, and the range arguments go unused.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

public class DMTTransactionHistoryDataObserver extends RecyclerView.AdapterDataObserver {
    public final DMTTransactionHistory1 history;
    public DMTTransactionHistoryDataObserver(DMTTransactionHistory1 history) {
        this.history = history;
    }

    @Override
    public void onChanged() {
        history.recyclerView.R();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        history.recyclerView.R();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onItemRangeChanged(positionStart, itemCount);
        history.recyclerView.R();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        history.recyclerView.R();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        history.recyclerView.R();
    }
}
