/*
 * On click, asks for the device's public IP with a Volley GET to AppConfig.PUBLIC_IP_URL and only
 * then sends the OTP request. The success callback gathers the four form fields, the profile's
 * latitude and longitude and the returned IP into a parameter map. It then switches
 * profile.requestType to otpRequestType, starts an ApiRequest to the send-OTP URL and closes the
 * dialog. If the IP lookup fails, only a toast is shown and the dialog stays open.
 */
package app.profile;

import com.fennotro.AppConfig;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.profile.Profile1;

import java.text.DecimalFormat;
import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import strings.StringHelper;

public class IpFetchClickListener implements View.OnClickListener {
    public final Profile1 profile;
    public final TextView mobileField;
    public final TextView panField;
    public final TextView emailField;
    public final TextView aadhaarField;
    public final AlertDialog dialog;

    public IpFetchClickListener(
            Profile1 profile,
            TextView mobileField,
            TextView panField,
            TextView emailField,
            TextView aadhaarField,
            AlertDialog dialog) {
        this.profile = profile;
        this.mobileField = mobileField;
        this.panField = panField;
        this.emailField = emailField;
        this.aadhaarField = aadhaarField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RequestQueue requestQueue = VolleyHelper.getInstance(profile.getApplicationContext()).getRequestQueue();
        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.GET,
                AppConfig.PUBLIC_IP_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DecimalFormat df = new DecimalFormat();
                        // Fixed at four decimal places: a latitude of 12.34567 is sent as 12.3457
                        // and 12.5 as 12.5000, using the default locale's symbols.
                        df.setMinimumFractionDigits(4);
                        df.setMaximumFractionDigits(4);
                        HashMap<String, String> params = new HashMap<String, String>();
                        StringHelper.putText(mobileField, params, "mobile");
                        StringHelper.putText(panField, params, "pan");
                        StringHelper.putText(emailField, params, "email");
                        StringHelper.putText(aadhaarField, params, "aadhaar");
                        params.put("latitude", AppUtils.encryptAes(df.format(profile.latitude)));
                        params.put("longitude", AppUtils.encryptAes(df.format(profile.longitude)));
                        // Trimming drops any surrounding whitespace or newline from the body
                        // returned by the IP service.
                        params.put("ip", AppUtils.encryptAes(response.trim()));
                        // Set before execute() so the profile already holds the OTP request type
                        // when this request starts.
                        profile.requestType = profile.otpRequestType;
                        new ApiRequest(profile, profile, ApiUrls.sendOtpUrl, params, profile, true).execute();
                        dialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(profile, MessageType.FAILURE, "Error fetching IP Address.");
                    }
                }

        )
                ;

        // 60000 ms timeout, no retries and a backoff multiplier of 1.0, so a slow lookup fails
        // once after a minute instead of being repeated.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1.0F
        ));
        requestQueue.add(jsonObjectRequest);
    }
}
