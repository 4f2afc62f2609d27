/*
 * Sends one POST through the shared Volley queue, with a body built only when Volley asks for it.
 * At that point getParams encrypts each caller key, then adds a fixed security token, the stored
 * password, and the session token and customer id, with both name and value passed through
 * encryptAes. The reply is only run through decryptAes and the result is dropped, and errors are
 * ignored, so the caller gets nothing back.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class AuthPostRequest {
    public Context context;
    public String url;
    public HashMap<String, String> params;

    public AuthPostRequest(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public void send() {
        RequestQueue rq = VolleyHelper.getInstance(context.getApplicationContext()).getRequestQueue();

        Request request = new StringRequest(
                1, // 1 = POST method in Volley
                url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The decrypted reply is not stored or passed anywhere.
                        AppUtils.decryptAes((String) response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Encrypt sensitive data before sending

                HashMap<String, String> encryptedParams = new HashMap<>();
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Only the key goes through encryptAes; the caller's value is put in
                    // unchanged.
                    encryptedParams.put(AppUtils.encryptAes(key), value);
                }
                encryptedParams.put(AppUtils.encryptAes("securityToken"), AppUtils.encryptAes(AppConfig.securityToken));

                String password = "";

                // The Google-login store wins: its "pass" entry is used whenever it is present,
                // and login_pref's "password" only otherwise. With neither, an empty password is
                // encrypted and sent.
                SharedPreferences googleLoginSharedPreferences = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                if(googleLoginSharedPreferences.contains("pass")){
                    String cryptPassword = googleLoginSharedPreferences.getString("pass", "");
                    password = AppUtils.decryptAes(cryptPassword);
                }else {
                    SharedPreferences loginSharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if(loginSharedPreferences.contains("password")) {
                        String cryptPassword = loginSharedPreferences.getString("password", "");
                        password = AppUtils.decryptAes(cryptPassword);
                    }
                }

                encryptedParams.put(AppUtils.encryptAes("password"), AppUtils.encryptAes(password));
                encryptedParams.put(AppUtils.encryptAes("comman_token"), AppUtils.encryptAes(AppUtils.sessionToken));
                encryptedParams.put(AppUtils.encryptAes("customer_id"), AppUtils.encryptAes(AppUtils.sessionCustomerId));

                return encryptedParams;
            }
        };

        // A 60-second timeout with zero retries, so a slow POST fails once instead of being
        // resent; the 1.0 backoff has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
        rq.add(request);
    }


}
