/*
 * Sends one of two requests chosen by type and handles the reply in the same object. fetch builds
 * the request map and URL, ApiRequest sends it with this object as its listener, and onResponse
 * reads the JSON. For type 2, params is a product id that is encrypted into product_id. Any other
 * type sends params as the request map if it is a HashMap, or an empty map otherwise. The listener
 * is cast to the screen type that matches type, so the two must agree.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.ReviewActivity;

import java.util.HashMap;

import org.json.JSONObject;

import app.listeners.ProfileListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;

/**
 * A typed request:
 * <ul>
 * <li>2 counts the reviews of the product whose id is params (a String), REVIEW_COUNT, reply
 * {count}, stores the count as ReviewActivity's total and asks for the first page of
 * reviews;</li>
 * <li>3 loads the user's UTI (PAN card agency) registration, UTI_STATUS, reply {status, psa_id,
 * hard_copy_pending, hard_copy_submitted}, for a ProfileListener.</li>
 * </ul>
 * Error replies are dropped.
 */
public class ProfileFetcher implements ResponseListener2 {

    public final Context context;
    public final Activity activity;
    /** The request map, or for type 2 the product id. */
    public final Object params;
    /**
     * Either a ReviewActivity (type 2) or a ProfileListener (any other type). A mismatch fails
     * with a ClassCastException inside onResponse, where it is caught and printed.
     */
    public final Object listener;
    public final boolean showDialog;
    public final int type;

    public ProfileFetcher(Context context, Activity activity, Object params, Object listener, boolean showDialog, int type) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
        this.type = type;
    }

    /** Sends the request; the reply arrives in onResponse. */
    @SuppressWarnings("unchecked")
    public void fetch() {
        HashMap<String, String> request;
        String url;
        if (type == 2) {
            request = new HashMap<>();
            request.put("product_id", AppUtils.encryptAes((String) params));
            url = ApiUrls.REVIEW_COUNT;
        } else {
            // Any type other than 2 is handled as the UTI status request; type 3 and type 0 behave
            // the same.
            request = params instanceof HashMap ? (HashMap<String, String>) params : new HashMap<>();
            url = ApiUrls.UTI_STATUS;
        }
        new ApiRequest(context, activity, url, request, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            // Failed requests are dropped: the screen gets no callback and keeps whatever it was
            // showing.
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            if (type == 2) {
                // For example, a reply {"count":"12"} sets totalCount to 12 before the first page
                // of reviews is requested.
                ReviewActivity screen = (ReviewActivity) listener;
                // An unreadable count is taken as none, so only the first page is asked for.
                int count;
                try {
                    count = Integer.parseInt(reply.getString("count"));
                } catch (Exception e) {
                    count = 0;
                }
                screen.totalCount = count;
                screen.loadMoreReviews();
            } else {
                ((ProfileListener) listener).updateStatus(reply.getString("status"), reply.optString("psa_id", ""), reply.optString("hard_copy_pending", "0"), reply.optString("hard_copy_submitted", "0"));
            }
        } catch (Exception e) {
            // psa_id and the two hard-copy fields fall back to "" and "0" when absent. A missing
            // status field, malformed JSON or a wrong listener type ends here, and no callback is
            // made.
            e.printStackTrace();
        }
    }
}
