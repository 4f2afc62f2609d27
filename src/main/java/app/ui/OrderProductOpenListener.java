/*
 * Opens ProductDetailsActivity for a product listed on an order's details screen, passing the
 * stored product id string as the "ProductID" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public class OrderProductOpenListener implements View.OnClickListener {

    public final OrdersDetailsActivity activity;
    /**
     * Fixed at construction, unlike the cart listeners, which read the id from a TextView at click
     * time.
     */
    public final String productId;

    public OrderProductOpenListener(
            OrdersDetailsActivity activity,
            String productId
    ) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra("ProductID", productId);
        activity.startActivity(intent);
    }
}
