/*
 * Builds an encrypted UPI add-money request, sends it with ApiRequest and turns the JSON reply
 * into a callback on the caller's ResponseListener. The caller constructs it, then calls c();
 * ApiRequest later calls onResponse on this same object, so the fields set in the constructor are
 * the only state the two steps share. The kind field decides two things: what the server returns,
 * and whether a failure is also reported to the listener.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener;
import app.network.ResponseListener2;

/**
 * The app's UPI add-money request, which the obfuscator put under this package. It asks
 * UPI_PAYMENT_REQUEST for a UPI payment of the amount (amount and type, and fund_request_type "2"
 * when the money goes to the DMT wallet); kind "1" asks for a UPI intent link, kind "2" for the
 * text of a UPI QR code ("0" as the amount gives an open-amount QR). The reply {status, message,
 * upi_string} gives the listener (true, upi_string) on SUCCESS. Otherwise the server's message is
 * shown, and a QR request also gives the listener (false, message) so the QR screen can close.
 * Error replies are dropped.
 */
public class w9_2 implements ResponseListener2 {

    /**
     * Used only to build the ApiRequest and to show the error toast.
     */
    public final Context context;
    public final Activity activity;
    public final String amount;
    public final String kind;
    public final Object listener;
    public final boolean showDialog;
    /**
     * May be null through the seven-argument constructor; null is treated like false when the
     * request is built.
     */
    public final Boolean isDmt;

    public w9_2(Context context, Activity activity, String amount, String kind, Object listener, boolean showDialog) {
        // Passing false means the request carries no fund_request_type, so the money goes to the
        // ordinary wallet.
        this(context, activity, amount, kind, listener, showDialog, false);
    }

    public w9_2(Context context, Activity activity, String amount, String kind, Object listener, boolean showDialog, Boolean isDmt) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.kind = kind;
        this.listener = listener;
        this.showDialog = showDialog;
        this.isDmt = isDmt;
    }

    /** Sends the request; the reply arrives in onResponse. */
    public void c() {
        HashMap<String, String> request = new HashMap<>();
        // Every value is encrypted with AppUtils.encryptAes before it is put in the map, the same
        // way as the other requests.
        request.put("amount", AppUtils.encryptAes(amount));
        request.put("type", AppUtils.encryptAes(kind));
        // Checking for null first avoids unboxing a null Boolean, which would throw a
        // NullPointerException.
        if (isDmt != null && isDmt) {
            request.put("fund_request_type", AppUtils.encryptAes("2"));
        }
        // This object is passed as the reply listener, so the server's answer comes back through
        // onResponse below.
        new ApiRequest(context, activity, ApiUrls.UPI_PAYMENT_REQUEST, request, this, showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the method returns at once: no toast is shown and the listener hears
        // nothing.
        if (isError) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            // A reply without status makes getString throw; the exception is caught below and the
            // listener is not called.
            if (reply.getString("status").equals(RequestTypes.SUCCESS.toString())) {
                ((ResponseListener) listener).onResult(true, reply.getString("upi_string"));
            } else {
                // If message is also missing, getString throws before the toast, so nothing is
                // shown.
                String message = reply.getString("message");
                AppUtils.showToast(context, MessageType.ERROR, message);
                // For kind "1" a failure only shows the toast; the listener is called back on
                // failure only for kind "2".
                if (kind.equals("2")) {
                    ((ResponseListener) listener).onResult(false, message);
                }
            }
        } catch (Exception e) {
            // Any exception here is only printed, including a listener that is not a
            // ResponseListener.
            e.printStackTrace();
        }
    }
}
