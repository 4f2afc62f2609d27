/*
 * Builds a Volley POST from the caller's map, the session fields and the stored password, queues
 * it on the shared queue and reports through ResponseListener2. execute is the entry point: it may
 * show the progress dialog, then takes the body, then queues the request. Both Volley handlers
 * close the dialog before calling the listener with the text and an error flag. encryptedParams
 * and storedPassword are public and can also be called on their own.
 */
package app.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts one request to the backend and hands the decrypted reply to the listener. Every parameter
 * name is encrypted here; the values arrive already encrypted by the caller. The security token,
 * the stored password, the session token and the customer id are added to every request, as
 * AuthPostRequest does. With showDialog set, a non-cancelable progress dialog covers the screen
 * until the reply arrives.
 */
public class ApiRequest {

    /** What a dialog callback is handed when it belongs to a request. */
    public interface ApiCallListener {
    }

    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap<String, String> params;
    public final ResponseListener2 listener;
    public final boolean showDialog;
    /**
     * Null until execute creates it; dismissProgress checks for null, so both reply paths call it
     * even when no dialog was made.
     */
    public Dialog progressDialog;

    public ApiRequest(Context context, Activity activity, String url, HashMap<String, String> params, ResponseListener2 listener, boolean showDialog) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    public void execute() {
        // Without an activity, or while it is finishing, no dialog is made even when showDialog is
        // set.
        if (showDialog && activity != null && !activity.isFinishing()) {
            progressDialog = new Dialog(activity);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
        }

        // The session is read now: a logout right after execute() must not empty the request's.
        Map<String, String> body = encryptedParams();
        // Exactly one of the two handlers runs for a request, and each closes the progress first,
        // then calls the listener once.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            dismissProgress();
            String reply = AppUtils.decryptAes(response);
            // A reply that cannot be decrypted counts as an error: after a toast, the listener
            // gets "" with the error flag set.
            if (reply == null) {
                AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.something_went_wrong));
                listener.onResponse("", true);
            } else {
                listener.onResponse(reply, false);
            }
        }, error -> {
            dismissProgress();
            VolleyErrorHandler.handleError(context, error, url);
            // The flag is true here as well, and a null Volley message becomes "", so this class
            // never hands null text to the listener.
            listener.onResponse(error.getMessage() == null ? "" : error.getMessage(), true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                return body;
            }
        };
        // 60 s timeout, zero retries and multiplier 1.0, so a request is sent once and fails after
        // a minute without a reply. Caching is off, so replies never come from Volley's cache.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
        request.setShouldCache(false);
        VolleyHelper.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Keys are encrypted here; values are kept as the caller encrypted them, and null becomes "".
     * For example, {"amount": enc("10")} becomes {enc("amount"): enc("10")} plus the four session
     * entries.
     */
    public Map<String, String> encryptedParams() {
        HashMap<String, String> encrypted = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            encrypted.put(AppUtils.encryptAes(param.getKey()), param.getValue() == null ? "" : param.getValue());
        }
        // Added after the caller's entries, so if a caller key encrypts to the same text, these
        // values replace it.
        encrypted.put(AppUtils.encryptAes("securityToken"), AppUtils.encryptAes(AppConfig.SECURITY_TOKEN));
        encrypted.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(storedPassword()));
        encrypted.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionToken));
        encrypted.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionCustomerId));
        return encrypted;
    }

    /**
     * The password saved by a Google login wins over the one of the mobile login; "" with neither.
     */
    public String storedPassword() {
        SharedPreferences google = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (google.contains("pass")) {
            // The saved value is stored encrypted, decrypted here, and encrypted again in
            // encryptedParams before sending.
            return AppUtils.decryptAes(google.getString("pass", ""));
        }
        SharedPreferences login = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        if (login.contains("password")) {
            return AppUtils.decryptAes(login.getString("password", ""));
        }
        return "";
    }

    /**
     * A failing dismiss is printed and swallowed, so the listener call that follows still happens.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
