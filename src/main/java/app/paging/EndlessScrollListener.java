/*
 * Detects when a RecyclerView is scrolled near its end and asks the subclass for the next page.
 * The constructor registers the listener on the view. onScrolled checks the position, sets
 * loading, increments currentPage and calls onLoadMore. The screen later clears loading with one
 * of the page-loaded calls, or stops paging for good with one of the all-loaded calls. The loading
 * and allLoaded flags are the shared state, and each change to them is followed by a posted
 * syncLoadingRow on the attached MergeAdapter.
 */
package app.paging;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.MergeAdapter;

/**
 * Pages a RecyclerView: when the last visible row comes within visibleThreshold rows of the end,
 * it calls onLoadMore with the next page number and shows a loading row (inflated from
 * loadingLayout) in the MergeAdapter it is given to, until the screen reports the page loaded.
 *
 * The screen reports back with one of the "page loaded" names (finishLoading, markPageLoaded,
 * onLoadFinished, onPageLoaded, setLoaded, reset), or, once every item is held, one of the
 * "all loaded" names (disableLoadMore, markAllLoaded, onAllItemsLoaded, onAllLoaded,
 * setNoMoreData, stop), after which onLoadMore is no longer called.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public final RecyclerView recyclerView;
    /**
     * The layout of the loading row.
     */
    public final int loadingLayout;
    /**
     * How many rows before the end the next page is asked for.
     */
    public int visibleThreshold = 5;
    /**
     * The last page asked for; the first onLoadMore gets 1.
     */
    public int currentPage = 0;
    /**
     * True from onLoadMore until the page is reported loaded.
     */
    public boolean loading = false;
    /**
     * True once every item is loaded.
     */
    public boolean allLoaded = false;
    /**
     * The adapter showing the loading row, set by MergeAdapter.setLoadMoreListener.
     */
    public MergeAdapter adapter;

    public EndlessScrollListener(RecyclerView recyclerView, int loadingLayout) {
        this.recyclerView = recyclerView;
        this.loadingLayout = loadingLayout;
        // Registering here means a subclass needs no further setup; creating two listeners for the
        // same view registers both.
        recyclerView.addOnScrollListener(this);
    }

    /**
     * Asks the screen for page; it is called once until the page is reported loaded.
     */
    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        // Returns early while a page is in flight or after the end, so scrolling never asks for
        // the same page twice. Layout managers other than LinearLayoutManager are ignored.
        if (loading || allLoaded || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // GridLayoutManager is a LinearLayoutManager too.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int total = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // For example, with 20 rows, a threshold of 5 and row 14 last visible, 14 + 5 >= 19 asks
        // for the next page; at row 13, 18 < 19 and nothing happens. An empty list never triggers,
        // so the screen must load the first page itself.
        if (total > 0 && lastVisible != RecyclerView.NO_POSITION && lastVisible + visibleThreshold >= total - 1) {
            // Set before onLoadMore, so a scroll event during the request finds loading true and
            // returns early.
            loading = true;
            currentPage++;
            updateLoadingRow();
            onLoadMore(currentPage);
        }
    }

    /**
     * Lets the adapter add or remove the loading row. Posted, because a RecyclerView must not be
     * notified from inside a scroll callback or a layout pass.
     */
    public void updateLoadingRow() {
        // Copied into a local so the posted runnable uses the adapter attached at this moment.
        // With no adapter, the loading row is not updated.
        final MergeAdapter target = adapter;
        if (target != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    target.syncLoadingRow();
                }
            });
        }
    }

    // ---- the page asked for has arrived ---------------------------------------------------------

    public void finishLoading() {
        // Clearing loading lets the next onScrolled ask for currentPage + 1. currentPage itself is
        // kept.
        loading = false;
        updateLoadingRow();
    }

    public void markPageLoaded() {
        finishLoading();
    }

    public void onLoadFinished() {
        finishLoading();
    }

    public void onPageLoaded() {
        finishLoading();
    }

    public void setLoaded() {
        finishLoading();
    }

    /**
     * Despite its name, reset keeps currentPage and allLoaded; it only ends the current load, so
     * paging does not go back to page 1.
     */
    public void reset() {
        finishLoading();
    }

    // ---- every item is loaded -------------------------------------------------------------------

    public void disableLoadMore() {
        // This class never clears allLoaded, so paging stays off for the life of the listener.
        allLoaded = true;
        loading = false;
        updateLoadingRow();
    }

    public void markAllLoaded() {
        disableLoadMore();
    }

    public void onAllItemsLoaded() {
        disableLoadMore();
    }

    public void onAllLoaded() {
        disableLoadMore();
    }

    public void setNoMoreData() {
        disableLoadMore();
    }

    public void stop() {
        disableLoadMore();
    }
}
