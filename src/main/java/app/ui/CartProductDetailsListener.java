/*
 * On click, reads the product id from a TextView, encrypts it with AppUtils.encryptAes as the only
 * "product_details_id" parameter and posts it to CART_PRODUCT_URL through ResponseHandler, with
 * CartActivity filling three of the call's arguments.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import java.util.HashMap;

import app.api.response.ResponseHandler;
import app.network.ApiUrls;
import app.network.AppUtils;

public class CartProductDetailsListener implements View.OnClickListener {

    public final CartActivity activity;
    public final TextView productId;

    public CartProductDetailsListener(
            CartActivity activity,
            TextView productId
    ) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<>();
        params.put(
                "product_details_id",
                AppUtils.encryptAes(productId.getText().toString().trim())
        );

        new ResponseHandler(
                activity,
                activity,
                ApiUrls.CART_PRODUCT_URL,
                params,
                activity,
                true,
                4
        ).send();
    }
}
