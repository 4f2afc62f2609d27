/*
 * Does for ProductsActivity what the orders observer does for orders. Each adapter change, insert
 * or removal notice calls updateEmptyView on productsList, regardless of positions or counts, once
 * the observer is registered with the adapter.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

public class ProductsAdapterObserver extends RecyclerView.AdapterDataObserver {

    public final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.productsList.updateEmptyView();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productsList.updateEmptyView();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The two-argument overload already refreshes the empty view, so payload changes run
        // updateEmptyView twice.
        onItemRangeChanged(positionStart, itemCount);
        activity.productsList.updateEmptyView();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productsList.updateEmptyView();
    }

    @Override
    public void onItemRangeRemoved(int fromPosition, int toPosition) {
        activity.productsList.updateEmptyView();
    }
}
