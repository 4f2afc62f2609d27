/*
 * Forwards every adapter change notification, whatever its range or payload, to
 * activity.productsView.onDataChanged(). It only receives these calls once registered on a
 * RecyclerView adapter.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

public class WishlistDataObserver extends RecyclerView.AdapterDataObserver {
    public final WishlistActivity activity;

    public WishlistDataObserver(WishlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.productsView.onDataChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productsView.onDataChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.productsView.onDataChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productsView.onDataChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // Delegates to the two-argument overload, which already calls onDataChanged, so a payload
        // change reaches it twice.
        onItemRangeChanged(positionStart, itemCount);
        activity.productsView.onDataChanged();
    }
}
