/*
 * Opens ProductDetailsActivity from the cart. At click time FormInputHelper.putTextExtra copies
 * the product id shown in a TextView into the "ProductID" extra, so the id sent is whatever the
 * view shows then.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public class ProductDetailsOpenListener implements View.OnClickListener {

    public final CartActivity activity;
    public final TextView productId;

    public ProductDetailsOpenListener(
            CartActivity activity,
            TextView productId
    ) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        FormInputHelper.putTextExtra(productId, intent, "ProductID");
        activity.startActivity(intent);
    }
}
