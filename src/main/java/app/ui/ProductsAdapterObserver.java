package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

/**
 * Keeps the products list's empty view in step with the adapter. Every data-change callback
 * refreshes it.
 */
public class ProductsAdapterObserver extends RecyclerView.g_2 {

    public final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.productsList.updateEmptyView();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        activity.productsList.updateEmptyView();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        // This calls b, which already refreshes the empty view, and then refreshes it once more.
        b(positionStart, itemCount);
        activity.productsList.updateEmptyView();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.productsList.updateEmptyView();
    }

    @Override
    public void e(int fromPosition, int toPosition) {
        activity.productsList.updateEmptyView();
    }
}
