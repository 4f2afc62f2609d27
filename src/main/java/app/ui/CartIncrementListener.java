/*
 * Raises a cart line's quantity by one on click and sends the new count, offer price and item
 * total to UPDATE_CART_URL through a CartUpdateTask tagged ADD_TO_CART_REQUEST, with the
 * CartActivity filling three of its arguments.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.CartActivity;

import app.cart.CartUpdateTask;
import app.network.ApiUrls;

public class CartIncrementListener implements View.OnClickListener {

    public final CartActivity activity;
    public final TextView txtQuantity;
    public final TextView txtOfferPrice;
    public final TextView txtItemTotal;

    public CartIncrementListener(
            CartActivity activity,
            TextView txtQuantity,
            TextView txtOfferPrice,
            TextView txtItemTotal
    ) {
        this.activity = activity;
        this.txtQuantity = txtQuantity;
        this.txtOfferPrice = txtOfferPrice;
        this.txtItemTotal = txtItemTotal;
    }

    @Override
    public void onClick(View v) {

        Integer quantity;
        // Text that does not parse, including blank text, counts as 0, so the request then sends
        // 1.
        try {
            quantity = Integer.parseInt(txtQuantity.getText().toString().trim());
        } catch (Exception e) {
            quantity = 0;
        }

        // No upper bound is applied here; for example "4" is sent as "5".
        quantity++;

        new CartUpdateTask(
                activity,
                activity,
                ApiUrls.UPDATE_CART_URL,
                FormInputHelper.getTrimmedText(txtOfferPrice),
                FormInputHelper.getTrimmedText(txtItemTotal),
                quantity.toString(),
                activity,
                true,
                CartUpdateTask.ADD_TO_CART_REQUEST
        ).submit();
    }
}
