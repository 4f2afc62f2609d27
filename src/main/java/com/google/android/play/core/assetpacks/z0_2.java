/*
 * Carries either a payment-methods request or a set of device-info values; the two uses share only
 * the class. For the request, construct it with the eight-argument constructor, then call a();
 * ApiRequest calls onResponse on the same object, which reads each method flag through flag() and
 * passes them on. The holder form leaves every request field null and uses only b to h.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.payment.PaymentModesListener;

/**
 * Two unrelated app classes that the obfuscator merged under one name in this package.
 * <p>
 * The request form (the eight-argument constructor, then a()) asks the URL the caller gives which
 * payment methods a gateway payment may use. The order id goes out encrypted as order_id when it
 * is not empty; the reply {status, message, netbanking, card, upi, wallet, credit_card}, each flag
 * "1" or "0", goes to a PaymentModesListener together with the same order id. Another status
 * shows the server's message; an error reply is dropped.
 * <p>
 * The holder form (no-argument constructor) carries the RD-service DEVICE_INFO values that
 * okio.v reads: b dpId, c rdsId, d rdsVer, e dc, f mi, g mc, h the serial number, each a String or
 * null.
 */
public class z0_2 implements ResponseListener2 {

    /**
     * The request fields are not final and stay null when the no-argument constructor is used.
     */
    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    /**
     * Cast to PaymentModesListener only when a success reply arrives.
     */
    public Object listener;
    public Boolean showDialog;
    /**
     * Passed back to the listener unchanged, even when it is null or empty and was therefore not
     * sent.
     */
    public String orderId;
    public int type;

    public Object b, c, d, e, f, g, h;

    /**
     * Creates the holder form; b to h start as null until the reader's side fills them in.
     */
    public z0_2() {
    }

    public z0_2(Context context, Activity activity, String url, HashMap<String, String> params, Object listener, Boolean showDialog, String orderId, int type) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
        this.orderId = orderId;
        this.type = type;
    }

    /** Sends the payment-methods request; the reply arrives in onResponse. */
    public void a() {
        HashMap<String, String> request = new HashMap<>();
        // A null params map is allowed and adds nothing.
        if (params != null) {
            request.putAll(params);
        }
        if (orderId != null && !orderId.equals("")) {
            // Put after the caller's values, so it replaces any order_id already in params.
            request.put("order_id", AppUtils.encryptAes(orderId));
        }
        // A null showDialog counts as false.
        new ApiRequest(context, activity, url, request, this, showDialog != null && showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            // A reply with no status makes getString throw, and the catch below means nothing is
            // shown.
            if (reply.getString("status").equals(RequestTypes.SUCCESS.toString())) {
                ((PaymentModesListener) listener).onPaymentModesLoaded(
                        flag(reply, "netbanking"), flag(reply, "card"), flag(reply, "upi"),
                        flag(reply, "wallet"), orderId, flag(reply, "credit_card"));
            } else {
                // When the reply has no message, the app's generic something_went_wrong string is
                // shown instead.
                AppUtils.showToast(context, MessageType.ERROR, reply.optString("message", context.getResources().getString(R.string.something_went_wrong)));
            }
        } catch (Exception ex) {
            // Cast and parse failures are only printed; the listener is not called.
            ex.printStackTrace();
        }
    }

    /** A missing flag counts as off. */
    public static Boolean flag(JSONObject reply, String key) {
        // Only text that reads exactly "1" is true: "1" and the number 1 both give true, while 0,
        // "true" or a missing key give false.
        return reply.optString(key, "0").equals("1");
    }
}
