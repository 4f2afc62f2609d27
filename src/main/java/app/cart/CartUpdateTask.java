/*
 * Sends one cart quantity change for a product variant to a server endpoint and reports the
 * result. The caller builds the task with ids, a quantity and a request code, then calls submit.
 * submit posts the encrypted variant id and quantity through ApiRequest, passing this task as the
 * response listener. onResponse then shows a toast chosen by the request code and passes the
 * outcome, with the original ids and quantity, to the CartListener.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;

public class CartUpdateTask implements ResponseListener2 {
    /**
     * These request codes only choose the toast text; both send the same data to the same
     * endpoint.
     */
    public static final Integer ADD_TO_CART_REQUEST = 4576;
    public static final Integer REMOVE_FROM_CART_REQUEST = 3127;

    public Context context;
    public Activity activity;
    public String endpoint;
    public String productID;
    public String productDetailsID;
    public String quantity;
    public CartListener listener;
    public Integer requestCode;

    public CartUpdateTask(Context context, Activity activity, String endpoint, String productID, String productDetailsID, String quantity, CartListener listener, Boolean isItemView, Integer requestCode) {
        this.context = context;
        this.activity = activity;
        this.endpoint = endpoint;
        this.productID = productID;
        this.productDetailsID = productDetailsID;
        this.quantity = quantity;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    /**
     * The quantity is the absolute value to store, not a change; productID is not sent and only
     * travels back to the listener.
     */
    public void submit() {
        HashMap<String, String> data = new HashMap<>();
        data.put("product_details_id", AppUtils.encryptAes(productDetailsID));
        data.put("quantity", AppUtils.encryptAes(quantity));

        new ApiRequest(context, activity, endpoint, data, this, true).execute();
    }

    /**
     * A match on the CANCEL_ORDER type string counts as success and CANCEL_FAILED as failure; with
     * isError set or any other type, the listener is never called.
     */
    @Override
    public void onResponse(String requestType, boolean isError) {
        if(!isError) {
            if(requestType.equals(RequestTypes.CANCEL_ORDER.toString())) {
                // A request code other than the two constants skips the toast but still notifies
                // the listener.
                if(requestCode.compareTo(ADD_TO_CART_REQUEST) == 0) {
                    AppUtils.showToast(context, MessageType.SUCCESS, context.getResources().getString(R.string.added_to_cart_successfully));
                } else if(requestCode.compareTo(REMOVE_FROM_CART_REQUEST) == 0) {
                    AppUtils.showToast(context, MessageType.SUCCESS, context.getResources().getString(R.string.removed_from_cart_successfully));
                }

                listener.onCartUpdated(true, productID, productDetailsID, quantity);
            } else if(requestType.equals(RequestTypes.CANCEL_FAILED.toString())) {
                if(requestCode.compareTo(ADD_TO_CART_REQUEST) == 0) {
                    AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.failed_to_add_to_cart));
                } else if(requestCode.compareTo(REMOVE_FROM_CART_REQUEST) == 0) {
                    AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.failed_to_remove_from_cart));
                }
                listener.onCartUpdated(false, productID, productDetailsID, quantity);
            }
        }
    }
}
