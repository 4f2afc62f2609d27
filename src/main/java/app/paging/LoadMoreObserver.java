/*
 * Watches a RecyclerView adapter and, after any insert, removal or change, tells the UTI coupon
 * list to recompute whether its empty view should show. It holds the UTIServices screen and
 * reaches the list through its couponRecyclerView field, which must be set before the adapter
 * first reports a change.
 */
package app.paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Keeps the UTI coupon list's empty view in step with the adapter: every change re-checks
 * whether the list is empty.
 */
public class LoadMoreObserver extends RecyclerView.AdapterDataObserver {

    public final UTIServices services;

    public LoadMoreObserver(UTIServices services) {
        this.services = services;
    }

    @Override
    public void onChanged() {
        services.couponRecyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        services.couponRecyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onItemRangeChanged(positionStart, itemCount);
        services.couponRecyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        services.couponRecyclerView.refreshEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        // Removals are the case that can empty the list, for example deleting the last coupon.
        services.couponRecyclerView.refreshEmptyState();
    }
}
