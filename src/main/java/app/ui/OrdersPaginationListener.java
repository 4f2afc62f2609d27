/*
 * Loads the next page of orders when EndlessScrollListener reports that scrolling has come within
 * threshold of the end.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

import app.paging.EndlessScrollListener;

public class OrdersPaginationListener extends EndlessScrollListener {

    public final OrdersActivity activity;

    public OrdersPaginationListener(
            OrdersActivity activity,
            RecyclerView recyclerView,
            int threshold
    ) {
        super(recyclerView, threshold);
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int page) {
        // Stops at the server total; for example, with a total of 40, 40 loaded orders trigger no
        // further load.
        if (activity.pagedList.size() < activity.total) {
            activity.loadOrders();
        }
    }
}
