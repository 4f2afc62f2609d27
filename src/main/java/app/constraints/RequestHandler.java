/*
 * Sends one of two API requests and handles the reply, chosen by mode. Mode 4 asks for the balance
 * and hands it to a string callback. Any other mode sends an encrypted upline id and turns the
 * JSON array it gets back into customer maps for a data-loaded listener. The same instance is
 * passed to ApiRequest as the response listener, so onResponse uses the mode again.
 */
package app.constraints;

import android.app.Activity;
import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.OnDataLoadedListener;
import app.network.ResponseListener2;
import app.network.StringCallback;

public class RequestHandler
    implements ResponseListener2
{

    /**
     * Fixed at construction; sendRequest and onResponse branch on it the same way.
     */
    public final int mode;
    public Object primary;
    public Object secondary;
    /**
     * In mode 4 this holds the StringCallback for the balance; in other modes it holds the upline
     * id string.
     */
    public Object payload;
    /**
     * In mode 4 this is the Boolean passed to ApiRequest; in other modes it is the
     * OnDataLoadedListener for the parsed customers.
     */
    public Object extra;

    // Modes 0-3 (library internals R8 merged here) are in RequestHandlerLibraryPart, outside the build.

    public void sendRequest() {
        switch (mode) {
            case 4:
                new ApiRequest((Context) this.primary, (Activity) this.secondary, ApiUrls.balanceUrl, new HashMap<>(), this, (Boolean) this.extra).execute();
                break;
            default: {
                HashMap<String, String> hashMap = new HashMap<>();
                // The id is encrypted with AppUtils.encryptAes before it is sent as the upline_id
                // parameter.
                hashMap.put("upline_id", AppUtils.encryptAes((String) this.payload));
                new ApiRequest((Context) this.primary, (Activity) this.secondary, ApiUrls.uplineCustomersUrl, hashMap, this, Boolean.TRUE).execute();
                break;
            }

        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        switch (mode) {
            case 4:
                // The balance reply is parsed even when isError is true.
                parseBalance(response);
                break;
            default:
                // On error the listener is not called at all.
                if (!isError) {
                    ArrayList<HashMap<String, String>> customerProfiles = new ArrayList();
                    // A missing field or bad JSON stops the loop, and the listener still gets the
                    // rows parsed before it.
                    try {
                        JSONArray jSONArray = new JSONArray(response);
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            String string = jSONObject.getString("customer_id");
                            String string2 = jSONObject.getString("customer_display_id");
                            String string3 = jSONObject.getString("first_name");
                            String string4 = jSONObject.getString("last_name");
                            HashMap<String, String> tmp = new HashMap();
                            tmp.put("customer_id", string);
                            tmp.put("customer_display_id", string2);
                            tmp.put("first_name", string3);
                            tmp.put("last_name", string4);
                            customerProfiles.add(tmp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((OnDataLoadedListener) this.extra).onDataLoaded(customerProfiles);
                }
        }
    }

    // Request handler; the mode selects the balance request (4) or the upline customer list.
    public RequestHandler(Context context, Activity activity, Object str, Object onDataLoadedListener, int i) {
        this.mode = i;
        this.primary = context;
        this.secondary = activity;
        this.payload = str;
        this.extra = onDataLoadedListener;
    }

    /**
     * Rounds the balance half up to two decimals, so "12.345" becomes "12.35"; an unparseable
     * value becomes "0.00". A missing balance key skips the callback.
     */
    public void parseBalance(String response) {
        try {
            JSONObject jSONObject = new JSONObject(response);
            String string = jSONObject.getString("balance");
            BigDecimal bigDecimal;
            try {
                bigDecimal = new BigDecimal(string);
            } catch (Exception e) {
                bigDecimal = BigDecimal.ZERO;
            }
            ((StringCallback) this.payload).onValue(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
