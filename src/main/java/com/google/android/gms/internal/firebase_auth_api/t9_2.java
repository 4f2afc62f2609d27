/*
 * Sends one service-activation request and reports how it ended. a() posts a copy of the stored
 * map. onResponse reads the reply and passes the listener a success flag together with the raw
 * status string. The listener is cast only when the reply arrives, so a listener of the wrong type
 * shows up then as a logged exception and no callback.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ResultListener;

/**
 * The app's service activation request, which the obfuscator put under this package: it posts
 * the caller's map (request_type: 1 DMT, 2 AEPS, 6 micro-ATM) to SERVICE_ACTIVATION_REQUEST. The
 * reply {status, message} goes to the ResultListener as (status is SUCCESS, status); any other
 * status also shows the server's message, so the listener can tell an earlier request
 * (ALREADY_REQUESTED) from a failure. Error replies are dropped.
 */
public class t9_2 implements ResponseListener2 {

    public final Context context;
    public final Activity activity;
    public final Map<String, String> request;
    public final Object listener;
    /**
     * A null showDialog counts as false, and then no progress dialog is shown.
     */
    public final Boolean showDialog;

    public t9_2(Context context, Activity activity, Map<String, String> request, Object listener, Boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /** Sends the request; the reply arrives in onResponse. */
    public void a() {
        // The map is copied into a new HashMap, so ApiRequest gets a HashMap whatever Map type the
        // caller used, and later changes to the caller's map don't reach it.
        new ApiRequest(context, activity, ApiUrls.SERVICE_ACTIVATION_REQUEST, new HashMap<>(request), this, showDialog != null && showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            String status = reply.getString("status");
            // An exact string match: any other status, even one differing only in case, counts as
            // failure.
            boolean success = status.equals(RequestTypes.SUCCESS.toString());
            if (!success) {
                // A reply without message throws here, and the listener is then never called.
                AppUtils.showToast(context, MessageType.WARNING, reply.getString("message"));
            }
            ((ResultListener) listener).onResult(success, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
