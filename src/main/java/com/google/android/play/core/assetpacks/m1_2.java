/*
 * Builds one of two encrypted requests, sends it with ApiRequest and passes the parsed reply to a
 * listener. The constructor you choose sets type, and type picks the URL in b() and the parsing in
 * onResponse. type 2 takes the order-count path; any other value takes the money-transfer path.
 * The listener is stored as Object and is cast at reply time, so its class has to match the path:
 * OrdersActivity for type 2, FlagListener otherwise.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.OrdersActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.FlagListener;
import app.network.ResponseListener2;

/**
 * An app request class that the obfuscator put under this package. Two requests:
 * <ul>
 * <li>the five-argument form asks which money-transfer services (DMT, AEPS, micro-ATM) the user
 * has requested activation for, MONEY_TRANSFER_REQUESTS, reply {dmt_request, aeps_request,
 * matm_request} each "1" or "0", and reports them to a FlagListener;</li>
 * <li>type 2 asks how many orders have the given shipping status, ORDER_COUNT, reply {count},
 * stores it as OrdersActivity's total and loads the first page of orders.</li>
 * </ul>
 * Error replies are dropped.
 */
public class m1_2 implements ResponseListener2 {

    public final Context context;
    public final Activity activity;
    /**
     * The caller's extra request values; they are copied into the outgoing map before anything is
     * added.
     */
    public final Map params;
    public final Object listener;
    /**
     * A null value counts as false, so no progress dialog is shown.
     */
    public final Boolean showDialog;
    /** The shipping status counted by type 2. */
    public final Integer status;
    /**
     * Always 0 from the five-argument constructor, so that form always uses the money-transfer
     * path.
     */
    public final int type;

    public m1_2(Context context, Activity activity, Map params, Object listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
        this.status = null;
        this.type = 0;
    }

    public m1_2(Context context, Activity activity, Object listener, Boolean showDialog, Integer status, int type) {
        this.context = context;
        this.activity = activity;
        // The order-count form has no caller values, so it starts from an empty map.
        this.params = new HashMap<String, String>();
        this.listener = listener;
        this.showDialog = showDialog;
        this.status = status;
        this.type = type;
    }

    /** Sends the request; the reply arrives in onResponse. */
    @SuppressWarnings("unchecked")
    public void b() {
        HashMap<String, String> request = new HashMap<>();
        if (params != null) {
            // Added first, so for type 2 any "status" key in params is replaced by the encrypted
            // status below.
            request.putAll(params);
        }
        String url = ApiUrls.MONEY_TRANSFER_REQUESTS;
        if (type == 2) {
            url = ApiUrls.ORDER_COUNT;
            // String.valueOf turns a null status into the text "null", and that text is what gets
            // encrypted and sent.
            request.put("status", AppUtils.encryptAes(String.valueOf(status)));
        }
        new ApiRequest(context, activity, url, request, this, showDialog != null && showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            if (type == 2) {
                // A listener of any other class throws ClassCastException, which is caught at the
                // bottom, so the order screen is not updated.
                OrdersActivity orders = (OrdersActivity) listener;
                // An unreadable count leaves the total at 0, so no page is asked for beyond the
                // first.
                int count;
                try {
                    // getString also turns a numeric count into text, so 25 and "25" both parse to
                    // 25; a missing or non-numeric value ends in the fallback.
                    count = Integer.parseInt(reply.getString("count"));
                } catch (Exception e) {
                    count = 0;
                }
                orders.total = count;
                // The offset is reset before loading, so loadOrders starts again from the first
                // page of the new total.
                orders.offset = 0;
                orders.loadOrders();
            } else {
                // optString defaults to "0", so a missing flag is false; only a value that reads
                // exactly "1" counts, so "true" is false.
                boolean dmt = reply.optString("dmt_request", "0").equals("1");
                boolean aeps = reply.optString("aeps_request", "0").equals("1");
                boolean matm = reply.optString("matm_request", "0").equals("1");
                ((FlagListener) listener).onFlagsChanged(dmt, aeps, matm);
            }
        } catch (Exception e) {
            // Parse and cast failures are only printed; the listener is not told.
            e.printStackTrace();
        }
    }
}
