/*
 * Lowers a cart line's quantity by one when the minus control is clicked. It reads the current
 * count from its TextView and sends the new count, the offer price and the item total to
 * UPDATE_CART_URL through a CartUpdateTask tagged REMOVE_FROM_CART_REQUEST, with the CartActivity
 * filling three of the task's arguments.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.CartActivity;

import app.cart.CartUpdateTask;
import app.network.ApiUrls;

public class CartDecrementListener implements View.OnClickListener {

    public final CartActivity activity;
    public final TextView txtQuantity;
    public final TextView txtOfferPrice;
    public final TextView txtItemTotal;

    public CartDecrementListener(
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
        // Blank or non-numeric text falls back to 0, which the check below then leaves unsent.
        try {
            quantity = Integer.parseInt(txtQuantity.getText().toString().trim());
        } catch (Exception e) {
            quantity = 0;
        }

        // Quantities of 1 or less send nothing, so a line never drops below 1 here; for example 3
        // becomes 2 and is sent, while 1 stays unchanged.
        if (quantity > 1) {
            quantity--;

            new CartUpdateTask(
                    activity,
                    activity,
                    ApiUrls.UPDATE_CART_URL,
                    FormInputHelper.getTrimmedText(txtOfferPrice),
                    FormInputHelper.getTrimmedText(txtItemTotal),
                    quantity.toString(),
                    activity,
                    true,
                    CartUpdateTask.REMOVE_FROM_CART_REQUEST
            ).submit();
        }
    }
}
