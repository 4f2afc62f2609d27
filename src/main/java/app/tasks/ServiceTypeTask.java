/*
 * Sends one ApiRequest chosen by type and handles the reply in onResponse, acting as its own
 * ResponseListener2. execute builds the request map and the URL from type and params, and the
 * reply is routed by the same type. The listener field is cast to the screen class that matches
 * the type, so type and listener must agree. Type 4 chains a second request through
 * ResponseHandler once the count is known.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;

import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.response.ResponseHandler;
import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;

/**
 * A typed request for the service screens. Type 5 asks for the user's recent recharges of one
 * service (the caller's params carry service_type), RECENT_RECHARGES, reply a bare array of
 * {recharge_id, number, operator_id, icon, recharge_amount, recharge_date, status}, and hands them
 * to the ApiResponseListener as maps keyed recharge_id, number, operator_id, operator_image,
 * amount, date and status ("1" or an unreadable reply means none). Type 6 counts the items in the
 * cart, CART_LIST, and shows the count on the store home's cart badge. Type 4 opens the QR
 * collection report: it counts the account's QR collections (COUNT_URL, type QR_COLLECTION) into
 * the report's totalCount, then asks the first page (QR_COLLECTION_LIST, offset 0), which
 * ResponseHandler type 3 reads and hands to QRCollectionListener.populate, as the report's later
 * pages are. Error replies are dropped.
 * <p>
 * The no-argument form only carries a value in status: okio.v returns the RD service's status in
 * it.
 */
public class ServiceTypeTask implements ResponseListener2 {

    public Context context;
    public Activity activity;
    /**
     * Cast by type when the reply arrives: QRCollectionReport for 4, EcommerceFragmentNew for 6
     * and ApiResponseListener otherwise; a mismatch throws ClassCastException.
     */
    public Object listener;
    /** The request map for type 5; the other types are given a progress-dialog flag here. */
    public Object params;
    /**
     * Any type other than 4 and 6 takes the recent-recharges path, both in execute and in
     * onResponse.
     */
    public int type;
    public Object status;

    public ServiceTypeTask() {
    }

    public ServiceTypeTask(Context context, Activity activity, Object listener, Object params, int type) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.params = params;
        this.type = type;
    }

    /** Sends the request; the reply arrives in onResponse. */
    @SuppressWarnings("unchecked")
    public void execute() {
        // A HashMap in params is the request itself and is written to for type 4; anything else
        // gets a fresh empty map. The cast is unchecked, so the map must hold String values.
        HashMap<String, String> request = params instanceof HashMap ? (HashMap<String, String>) params : new HashMap<>();
        // Only a Boolean in params can turn the progress dialog on; a map in params always means
        // no dialog.
        boolean showDialog = params instanceof Boolean && (Boolean) params;
        // Types 6 and 4 have their own URLs; every other type, 5 included, asks RECENT_RECHARGES.
        String url = type == 6 ? ApiUrls.CART_LIST : type == 4 ? ApiUrls.COUNT_URL : ApiUrls.RECENT_RECHARGES;
        if (type == 4) {
            // The count request is scoped by an encrypted type and the encrypted session customer
            // id.
            request.put("type", AppUtils.encryptAes("QR_COLLECTION"));
            request.put("id", AppUtils.encryptAes(AppUtils.sessionCustomerId));
        }
        // this is the response listener, so the reply comes back to onResponse, where the same
        // type picks the handling.
        new ApiRequest(context, activity, url, request, this, showDialog).execute();
    }

    /** Same as execute; callers use either name. */
    public void send() {
        execute();
    }

    /** Same as execute; callers use either name. */
    public void start() {
        execute();
    }

    /** Same as execute; callers use either name. */
    public void sendRequest() {
        execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies reach no listener, so the screen gets no callback at all for them.
        if (isError) {
            return;
        }
        if (type == 6) {
            showCartCount(response);
            return;
        }
        if (type == 4) {
            // A missing count, non-numeric text or a reply that is not an object all leave
            // totalCount at 0. It is set before the first page is asked for, so the total is
            // already in place when the page arrives.
            try {
                ((QRCollectionReport) listener).totalCount = Integer.parseInt(new JSONObject(response).getString("count"));
            } catch (Exception e) {
                ((QRCollectionReport) listener).totalCount = 0;
            }
            HashMap<String, String> firstPage = new HashMap<>();
            // The first page starts at offset 0, encrypted like the other request values.
            firstPage.put("offset", AppUtils.encryptAes("0"));
            // The report is passed on as the listener, with no dialog.
            new ResponseHandler(context, activity, ApiUrls.QR_COLLECTION_LIST, firstPage, listener, false, 3).send();
            return;
        }
        // Entries read before a malformed one are kept.
        ArrayList<HashMap<String, String>> recharges = new ArrayList<>();
        try {
            // A reply such as "1" is not an array, so parsing fails here and the list stays empty.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                HashMap<String, String> recharge = new HashMap<>();
                // getString throws on a missing key, which ends the loop at that entry.
                recharge.put("recharge_id", item.getString("recharge_id"));
                recharge.put("number", item.getString("number"));
                recharge.put("operator_id", item.getString("operator_id"));
                // icon, recharge_amount and recharge_date are stored under the keys the screen
                // reads: operator_image, amount and date.
                recharge.put("operator_image", item.getString("icon"));
                recharge.put("amount", item.getString("recharge_amount"));
                recharge.put("date", item.getString("recharge_date"));
                recharge.put("status", item.getString("status"));
                recharges.add(recharge);
            }
        } catch (Exception e) {
            // After any failure the method still goes on to deliver what was collected, which may
            // be an empty list.
            e.printStackTrace();
        }
        ((ApiResponseListener) listener).showRecentRecharges(recharges);
    }

    /**
     * The cart list is a bare array of items; any other reply counts as an empty cart. The badge
     * is redrawn by rebuilding the options menu, unless the fragment is already detached.
     */
    public void showCartCount(String response) {
        int count = 0;
        try {
            // The count stays 0 when the reply is not a JSON array, for example an error object.
            count = new JSONArray(response).length();
        } catch (Exception e) {
            count = 0;
        }
        EcommerceFragmentNew fragment = (EcommerceFragmentNew) listener;
        // A null context marks a detached fragment; requireActivity would throw there, so the
        // count is not stored either.
        if (fragment.context != null) {
            fragment.cartCount = count;
            fragment.requireActivity().invalidateOptionsMenu();
        }
    }
}
