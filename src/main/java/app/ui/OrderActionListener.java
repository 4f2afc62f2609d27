/*
 * On click, builds a u9_2 from the OrdersDetailsActivity, ORDER_ACTION_URL, the stored order id, a
 * true flag and 4, then calls its f method; the activity fills three of the constructor's
 * arguments.
 */
package app.ui;

import android.view.View;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import app.network.ApiUrls;

public class OrderActionListener implements View.OnClickListener {

    public final OrdersDetailsActivity activity;
    public final String orderId;

    public OrderActionListener(
            OrdersDetailsActivity activity,
            String orderId
    ) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onClick(View v) {
        new u9_2(
                activity,
                activity,
                ApiUrls.ORDER_ACTION_URL,
                orderId,
                activity,
                true,
                4
        ).f();
    }
}
