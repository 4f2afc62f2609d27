/*
 * Runs several unrelated requests from one listener class, chosen by type. e() starts the work for
 * the type, and onResponse sends the reply to that type's handler. The UPI recharge takes two
 * steps: the first reply stores orderId and parks this object in the static pending field before
 * the chooser opens. The static a(...) later takes it back, clears pending and posts the outcome,
 * so a(...) does nothing unless onRechargeReply has first set pending. listener is an untyped
 * Object cast to whatever interface the type expects; a mismatch throws a ClassCastException,
 * which is only logged.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennotro.data.User;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.payment.menu.PaymentMenuListener;
import app.tasks.ServiceTypeTask;

/**
 * Three app classes that the obfuscator merged under one name in this package.
 * <p>
 * The UPI recharge (five-argument constructor, then e()): posts the caller's recharge or bill
 * payment to the URL it gives. A SUCCESS reply {status, r_order_id, upi_link} opens the UPI apps
 * for the link (request code 0); the payment's outcome comes back through a(...) from the
 * confirm screen's onActivityResult, is posted with the order id to RECHARGE_PAYMENT_STATUS, and
 * that reply {status, message} is handed to the confirm screen's PaymentMenuListener, which
 * returns it to the service screen. Any other first reply is handed on at once.
 * <p>
 * The typed requests (constructor with a type):
 * <ul>
 * <li>5 loads the user's profile, PROFILE_DETAILS, reply {status, data: {...}}, into
 * AppUtils.currentUser and tells the MoneyTransferListener whether it was loaded;</li>
 * <li>6 verifies a DMT beneficiary's account (the HashMap argument is the request),
 * DMT_VERIFY_ACCOUNT, reply {status, message, name}; the message is shown and on SUCCESS the
 * account holder's name fills DMTAddBeneficiary's name field;</li>
 * <li>7 asks OrdersDetailsActivity to confirm cancelling the order shown (no request);</li>
 * <li>8 refreshes the store home's cart badge (the same request as ServiceTypeTask type 6).</li>
 * </ul>
 * Error replies are dropped.
 */
public class g8_2 implements ResponseListener2 {

    /** The UPI recharge waiting for the UPI app's result; only one runs at a time. */
    public static g8_2 pending;

    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap<String, String> params;
    /**
     * Cast by type: PaymentMenuListener for 0, MoneyTransferListener for 5, DMTAddBeneficiary for
     * 6, and OrdersDetailsActivity for 7; for 8 it is handed unchanged to ServiceTypeTask.
     */
    public final Object listener;
    /**
     * Always Boolean.TRUE for the recharge; for the typed constructor, whatever the caller passed.
     */
    public final Object flag;
    /** 0 for the UPI recharge. */
    public final int type;
    /**
     * Empty until a SUCCESS recharge reply arrives; a(...) sends it encrypted as r_order_id.
     */
    public String orderId = "";

    /**
     * The recharge posts params to url as given, so both must be set before e() runs.
     */
    public g8_2(Context context, Activity activity, String url, HashMap<String, String> params, Object listener) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.flag = Boolean.TRUE;
        this.type = 0;
    }

    /**
     * flag is the progress-dialog flag, or for type 6 the request map.
     */
    @SuppressWarnings("unchecked")
    public g8_2(Context context, Activity activity, Object listener, Object flag, int type) {
        this.context = context;
        this.activity = activity;
        this.url = null;
        // A HashMap flag doubles as the request (type 6); any other flag leaves an empty map, so
        // params is never null.
        this.params = flag instanceof HashMap ? (HashMap<String, String>) flag : new HashMap<>();
        this.listener = listener;
        // Kept unchanged so that e() can still read a Boolean flag as the dialog switch.
        this.flag = flag;
        this.type = type;
    }

    /** Sends the request (type 7 only opens the dialog); replies arrive in onResponse. */
    public void e() {
        // A Boolean flag is used as given, and anything else shows the dialog: Boolean.FALSE gives
        // false, while the type 6 map or null gives true.
        boolean showDialog = !(flag instanceof Boolean) || (Boolean) flag;
        switch (type) {
            case 0:
                // The recharge always shows the progress dialog, whatever flag holds.
                new ApiRequest(context, activity, url, params, this, true).execute();
                break;
            case 5:
                // The profile request carries no fields, and only this type honours showDialog.
                new ApiRequest(context, activity, ApiUrls.PROFILE_DETAILS, new HashMap<>(), this, showDialog).execute();
                break;
            case 6:
                // The verification always shows the dialog and posts the map that came in as flag.
                new ApiRequest(context, activity, ApiUrls.DMT_VERIFY_ACCOUNT, params, this, true).execute();
                break;
            case 7: {
                OrdersDetailsActivity details = (OrdersDetailsActivity) listener;
                // Takes the order id from the screen's text view at the moment of the call; no
                // request is made, so onResponse never runs for type 7.
                details.showCancelConfirmation(details.orderIdText.getText().toString());
                break;
            }
            case 8:
                // listener and flag go to ServiceTypeTask as its own type 6, and that task
                // receives the reply, not this object.
                new ServiceTypeTask(context, activity, listener, flag, 6).execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // An error reply produces no callback at all, so a waiting listener hears nothing.
        if (isError) {
            return;
        }
        try {
            // Only types 0, 5 and 6 send a request through this object, so no other type reaches
            // this switch.
            switch (type) {
                case 0:
                    onRechargeReply(response);
                    break;
                case 5:
                    onProfile(response);
                    break;
                case 6:
                    onAccountVerified(response);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A SUCCESS reply opens the UPI apps for its link; anything else goes back to the confirm
     * screen as the recharge's result.
     */
    public void onRechargeReply(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        // A reply without status throws here and ends in onResponse's catch, so the confirm screen
        // gets no result.
        if (!reply.getString("status").equals(RequestTypes.SUCCESS.toString())) {
            ((PaymentMenuListener) listener).finishWithResponse(response);
            return;
        }
        // Stored before the chooser opens so that a(...) can report which order was paid.
        orderId = reply.getString("r_order_id");
        Intent upi = new Intent(Intent.ACTION_VIEW, Uri.parse(reply.getString("upi_link")));
        // The chooser lists every app that can open the link, under the pay_with title.
        Intent chooser = Intent.createChooser(upi, context.getResources().getString(R.string.pay_with));
        // When no app can open the link, only a warning is shown; pending stays unset and the
        // confirm screen receives no result.
        if (chooser.resolveActivity(activity.getPackageManager()) != null) {
            // Set only when the chooser will actually start. A second recharge started before the
            // first result comes back replaces this one.
            pending = this;
            // a(...) never checks requestCode, so any result passed to it is taken as this
            // payment's outcome.
            activity.startActivityForResult(chooser, 0);
        } else {
            AppUtils.showToast(context, MessageType.WARNING, context.getResources().getString(R.string.no_upi_app_found));
        }
    }

    /**
     * The UPI app's result for the pending recharge: its "response" extra (empty when the app was
     * closed without paying) is posted with the order id, and the server's verdict goes to the
     * confirm screen. Without a pending recharge nothing happens.
     */
    public static void a(int requestCode, int resultCode, Intent data) {
        // Read and cleared before anything else, so a repeated call, such as a second result,
        // finds nothing and returns.
        g8_2 recharge = pending;
        pending = null;
        if (recharge == null) {
            return;
        }
        String upiResponse = "";
        // data is null when the UPI app returns no Intent; the server then receives an empty
        // upi_response.
        if (data != null && data.getStringExtra("response") != null) {
            upiResponse = data.getStringExtra("response");
        }
        HashMap<String, String> request = new HashMap<>();
        // Each value is encrypted with AppUtils.encryptAes before sending; the result code goes as
        // its decimal string, so Activity.RESULT_OK is sent as "-1".
        request.put("r_order_id", AppUtils.encryptAes(recharge.orderId));
        request.put("upi_response", AppUtils.encryptAes(upiResponse));
        request.put("result_code", AppUtils.encryptAes(String.valueOf(resultCode)));
        new ApiRequest(recharge.context, recharge.activity, ApiUrls.RECHARGE_PAYMENT_STATUS, request, new ResponseListener2() {
            @Override
            public void onResponse(String response, boolean isError) {
                // Only a non-error verdict is passed on; after an error reply the confirm screen
                // never hears back about the payment.
                if (!isError) {
                    ((PaymentMenuListener) recharge.listener).finishWithResponse(response);
                }
            }
        }, true).execute();
    }

    /**
     * Missing keys read as "". A reply whose status is not SUCCESS, or that does not parse, leaves
     * the current user as it was and reports false.
     */
    public void onProfile(String response) {
        // Stays false unless the whole reply is read and the new user is stored.
        boolean loaded = false;
        try {
            JSONObject reply = new JSONObject(response);
            if (reply.getString("status").equals(RequestTypes.SUCCESS.toString())) {
                // A missing or non-object data throws into the catch, so the listener is told
                // false.
                JSONObject data = reply.getJSONObject("data");
                User user = new User();
                user.setId(data.optString("customer_display_id", ""));
                user.setFname(data.optString("first_name", ""));
                user.setMiddle_name(data.optString("middle_name", ""));
                user.setLname(data.optString("last_name", ""));
                user.setMobile(data.optString("mobile", ""));
                user.setEmail(data.optString("email", ""));
                user.setType(data.optString("customer_type", ""));
                user.setBusiness_name(data.optString("business_name", ""));
                user.setGender(data.optString("gender", ""));
                user.setDob(data.optString("date_of_birth", ""));
                user.setMarital_status(data.optString("marital_status", ""));
                user.setOccupation(data.optString("occupation", ""));
                user.setAddress(data.optString("address", ""));
                user.setLandmark(data.optString("landmark", ""));
                // The village value is stored as the user's city.
                user.setCity(data.optString("village", ""));
                user.setTaluka(data.optString("taluka", ""));
                user.setDist(data.optString("district", ""));
                user.setState(data.optString("state", ""));
                user.setPincode(data.optString("pincode", ""));
                user.setGst_number(data.optString("gst_number", ""));
                user.setPan_no(data.optString("pan_number", ""));
                user.setPan_file(data.optString("pan_file", ""));
                user.setAdhar_no(data.optString("aadhaar_number", ""));
                user.setAdhar_file(data.optString("aadhar_file", ""));
                user.setAdhar_file_back(data.optString("aadhaar_back_file", ""));
                user.setPhoto_file(data.optString("photo_file", ""));
                user.setBank_document(data.optString("bank_document", ""));
                user.setNominee_name(data.optString("nominee_name", ""));
                user.setNominee_relation(data.optString("nominee_relation", ""));
                user.setKyc_status(data.optString("kyc_status", ""));
                user.setEkyc_status(data.optString("ekyc_status", ""));
                user.setKyc_location(data.optString("kyc_location", ""));
                user.setKyc_time(data.optString("kyc_time", ""));
                user.setPaysrpint_onboard(data.optString("paysprint_onboard", ""));
                // This is shared state, so every screen that reads AppUtils.currentUser sees the
                // new profile from here on.
                AppUtils.currentUser = user;
                loaded = true;
            }
        } catch (Exception e) {
            // The catch only logs, so the listener is still called exactly once, with false.
            e.printStackTrace();
        }
        ((MoneyTransferListener) listener).onProfileLoaded(loaded);
    }

    /**
     * The server's message is shown for every status, success included. A reply without message
     * throws before the status is checked, and then no name is filled in. On success the returned
     * name is written straight into the beneficiary screen's name field.
     */
    public void onAccountVerified(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        AppUtils.showToast(context, MessageType.INFO, reply.getString("message"));
        if (reply.getString("status").equals(RequestTypes.SUCCESS.toString())) {
            ((DMTAddBeneficiary) listener).txtBeneficiaryName.setText(reply.getString("name"));
        }
    }
}
