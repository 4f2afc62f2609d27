/*
 * On click, verifies an entered OTP. Only when FormInputHelper reports a length of exactly 6 does
 * it fetch the public IP from AppConfig.PUBLIC_IP_URL. It then sets profile1.requestType to
 * ekycRequestType and sends the reference id, hash, trimmed OTP and IP to the verify-OTP URL as an
 * ApiRequest. Any other length, say 5, shows the invalid-OTP toast with no network traffic, and a
 * failed IP lookup shows an error toast.
 */
package app.profile;

import com.fennotro.AppConfig;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mukesh.OtpView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.Profile1;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;

public class OtpVerifyClickListener implements View.OnClickListener {
    public final Profile1 profile1;
    public final OtpView otpView;
    /**
     * Supplied by the caller and sent back unchanged apart from AppUtils.encryptAes, as
     * otpReferenceID and hash.
     */
    public final String referenceId, hash;

    public OtpVerifyClickListener(Profile1 profile1, OtpView otpView, String referenceId, String hash) {
        this.profile1 = profile1;
        this.otpView = otpView;
        this.referenceId = referenceId;
        this.hash = hash;
    }

    @Override
    public void onClick(View v) {
        if (FormInputHelper.getOtpLength(otpView) == 6) {
            RequestQueue requestQueue = VolleyHelper.getInstance(profile1.getApplicationContext()).getRequestQueue();
            StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.GET,
                    AppConfig.PUBLIC_IP_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("otpReferenceID", AppUtils.encryptAes(referenceId));
                            params.put("hash", AppUtils.encryptAes(hash));
                            // The OTP text is read when the IP response arrives, not at click
                            // time, so any edit made in between is what gets sent.
                            params.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
                            params.put("ip", AppUtils.encryptAes(response.trim()));
                            profile1.requestType = profile1.ekycRequestType;
                            new ApiRequest(profile1, profile1, ApiUrls.verifyOtpUrl, params, profile1, true).execute();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.showToast(profile1, MessageType.FAILURE, "Error fetching IP Address.");
                        }
                    }

            )
                    ;

            // Same policy as the send-OTP path: 60000 ms timeout, zero retries, multiplier 1.0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    1.0F
            ));
            requestQueue.add(jsonObjectRequest);
        } else {
            AppUtils.showToast(profile1, MessageType.FAILURE, profile1.getResources().getString(R.string.please_enter_valid_otp));
        }
    }
}
