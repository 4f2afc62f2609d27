/*
 * Loads further pages of deposit history as the user scrolls near the end of the list, and stops
 * once every item the server reported has been loaded.
 */
package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.paging.EndlessScrollListener;

import com.fennotro.wallet.DepositHistory;

public class DepositHistoryScrollListener extends EndlessScrollListener {

    public final DepositHistory history;

    public DepositHistoryScrollListener(DepositHistory history, RecyclerView mRecyclerView, int visibleThreshold) {
        super(mRecyclerView, visibleThreshold);
        this.history = history;
    }

    @Override
    public void onLoadMore(int currentPage) {
        // The page number is ignored. Loading stops when the loaded count reaches totalCount, so
        // with 40 items loaded out of 40 no further request is made.
        if (history.items.count() < history.totalCount) {
            history.loadPage();
        }
    }

}
