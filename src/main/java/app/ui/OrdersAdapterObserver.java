package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Adapter observer that refreshes the orders list's empty view on every kind of data change.
 */
public class OrdersAdapterObserver extends RecyclerView.g_2 {

    public final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        // This calls b, which already refreshes the empty view, and then refreshes it once more.
        b(positionStart, itemCount);
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyView();
    }

    @Override
    public void e(int fromPosition, int toPosition) {
        activity.ordersList.updateEmptyView();
    }
}
