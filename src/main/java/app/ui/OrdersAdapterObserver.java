/*
 * Keeps the orders list's empty view in step with its adapter. Every change, insert or removal
 * notice calls updateEmptyView on OrdersActivity's ordersList, whatever range it covers; notices
 * arrive only after this observer is registered through registerAdapterDataObserver.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

public class OrdersAdapterObserver extends RecyclerView.AdapterDataObserver {

    public final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The two-argument overload already refreshes the empty view, so a payload change runs
        // updateEmptyView twice.
        onItemRangeChanged(positionStart, itemCount);
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void onItemRangeRemoved(int fromPosition, int toPosition) {
        activity.ordersList.updateEmptyView();
    }
}
