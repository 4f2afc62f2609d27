/*
 * Sends one wishlist add or remove call and turns its reply into a toast and a WishlistListener
 * callback. sendRequest posts the product id and the action code, each encrypted with
 * AppUtils.encryptAes, through ApiRequest, with this object as the response listener. onResponse
 * then compares the reply string against four known codes. An error response or any other string
 * shows nothing and leaves the listener uncalled.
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

public class WishlistRequest implements ResponseListener2 {
    public Context context;
    public Activity activity;
    public String endpoint;
    public String productId;
    public WishlistListener listener;
    /**
     * Action code, either ADD_TO_WISHLIST or REMOVE_FROM_WISHLIST, which is returned to the
     * listener unchanged.
     */
    public Integer wishlistAction;

    /**
     * Sent as their decimal strings, so an add request carries the encrypted form of "1".
     */
    public static final Integer ADD_TO_WISHLIST = 1;
    public static final Integer REMOVE_FROM_WISHLIST = 2;


    public WishlistRequest(Context context, Activity activity, String endpoint, String productId, WishlistListener listener, Boolean showProgressDialog, Integer WishlistAction) {
        this.context = context;
        this.activity = activity;
        this.endpoint = endpoint;
        this.productId = productId;
        this.listener = listener;
        this.wishlistAction = WishlistAction;
    }

    public void sendRequest() {
        HashMap<String, String> request = new HashMap<>();
        request.put("product_id", AppUtils.encryptAes(productId));
        request.put("type", AppUtils.encryptAes(wishlistAction.toString()));
        // Starts the request at once; the reply arrives later through onResponse.
        new ApiRequest(context, activity, endpoint, request, this, Boolean.TRUE).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Success is recognised by a reply equal to the string form of
            // RequestTypes.CANCEL_ORDER. compareTo checks the action by value rather than by
            // Integer identity.
            if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                if(wishlistAction.compareTo(ADD_TO_WISHLIST) == 0) {
                    AppUtils.showToast(context, MessageType.SUCCESS, context.getResources().getString(R.string.added_to_wishlist_successfully));
                } else if(wishlistAction.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    AppUtils.showToast(context, MessageType.SUCCESS, context.getResources().getString(R.string.removed_from_wishlist_successfully));
                }
                listener.onWishlistChanged(Boolean.TRUE, productId, wishlistAction);
            } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                if(wishlistAction.compareTo(ADD_TO_WISHLIST) == 0) {
                    AppUtils.showToast(context, MessageType.FAILURE, context.getResources().getString(R.string.failed_to_add_to_wishlist));
                } else if(wishlistAction.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    AppUtils.showToast(context, MessageType.FAILURE, context.getResources().getString(R.string.failed_to_remove_from_wishlist));
                }
                listener.onWishlistChanged(Boolean.FALSE, productId, wishlistAction);
            } else if(response.equals("3")) {
                AppUtils.showToast(context, MessageType.FAILURE, context.getResources().getString(R.string.already_in_wishlist));
                listener.onWishlistChanged(Boolean.FALSE, productId, wishlistAction);
            } else if(response.equals("4")) {
                AppUtils.showToast(context, MessageType.FAILURE, context.getResources().getString(R.string.invalid_type));
                listener.onWishlistChanged(Boolean.FALSE, productId, wishlistAction);
            }
        }
    }
}
