/*
 * Holds the state of one product-return bottom sheet and handles the server's reply to its
 * submission. ReturnRequestListener constructs it, then fills the view fields and bottomSheet.
 * ReturnSubmitListener validates the reason and sends the request with this object as the response
 * listener, so the reply arrives at onResponse.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.edigital_pe.R;

import app.network.ApiResponseListener;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;

public class ReturnRequestDialog implements ApiResponseListener {

    public Context context;
    public Activity activity;
    /**
     * The ids and the amount go to the server on submit; the name, variant, quantity and amount
     * are shown in the sheet.
     */
    public String orderId, productDetailsId, productId, productName;
    public String variant, quantity, amount;

    /**
     * Assigned by ReturnRequestListener after construction; onResponse dismisses it, so it must be
     * set before a reply arrives.
     */
    public BottomSheetDialog bottomSheet;
    public ImageView productImage;
    public TextView productNameView, quantityView, variantView, amountView;
    public EditText reasonInput;
    public RoundRectView submitButton;

    public ReturnRequestDialog(Context context, Activity activity, String orderId, String productDetailsId, String productId, String productName, String variant, String quantity, String amount) {
        this.context = context;
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.productId = productId;
        this.productName = productName;
        this.variant = variant;
        this.quantity = quantity;
        this.amount = amount;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Replies flagged as errors are ignored here, as are any codes other than the five checked
        // below.
        if (!error) {
            if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                FormInputHelper.showResourceMessage(context, R.string.submitted, context, MessageType.SUCCESS);
                bottomSheet.dismiss();

                // The activity must be an OrdersDetailsActivity or this cast throws
                // ClassCastException; fetchOrderDetails is called only on this success path, after
                // the sheet is dismissed.
                OrdersDetailsActivity ordersDetailsActivity = (OrdersDetailsActivity) activity;
                ordersDetailsActivity.fetchOrderDetails();
            } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.failed_to_submit));
            } else if (response.equals("3")) {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.product_is_already_returned));
            } else if (response.equals("4")) {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.product_should_be_returned_within_7_days_after_delivery));
            } else if (response.equals("5")) {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.product_is_not_delivered));
            }
        }
    }
}
