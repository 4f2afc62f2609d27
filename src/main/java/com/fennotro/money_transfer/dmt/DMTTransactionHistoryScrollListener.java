/*
 * Passes the list and threshold to the paging base listener, and fetches more transaction history
 * whenever onLoadMore is called.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

import app.paging.EndlessScrollListener;

public class DMTTransactionHistoryScrollListener extends EndlessScrollListener {
    public final DMTTransactionHistory1 history;

    public DMTTransactionHistoryScrollListener(DMTTransactionHistory1 history, RecyclerView recyclerView, int threshold) {
        super(recyclerView, threshold);
        this.history = history;
    }

    @Override
    public void onLoadMore(int page) {
        // Stops asking once historyData holds totalCount rows; the page argument is not used.
        if (history.historyData.size() < history.totalCount) {
            history.requestTransactions();
        }
    }
}
