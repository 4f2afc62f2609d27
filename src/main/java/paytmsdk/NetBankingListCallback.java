/*
 * Parses the net-banking reply into Bank objects and installs a new adapter, with a
 * NetBankingSelectionHandler, on the activity's RecyclerView. An error reply shows a toast
 * instead.
 */
package paytmsdk;

import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.fennotro.payment_gateway.paytm.custom_sdk.NetBankingAdapter;
import com.fennotro.payment_gateway.paytm.custom_sdk.NetBankingSelectionHandler;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;

import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives Paytm's net-banking list for the order and shows it on the payment screen. Each
 * channel option gives a bank (channelCode, channelName, iconUrl) and its isDisabled and
 * hasLowSuccess states.
 */
public class NetBankingListCallback implements PaymentMethodDataSource.Callback<JSONObject> {

    public final PaytmPaymentActivity activity;

    public NetBankingListCallback(PaytmPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject data) {
        // Created before the try so that the banks parsed before a failure are still displayed.
        ArrayList<Bank> banks = new ArrayList<>();
        try {
            // Takes either a reply wrapped in a body object or a bare body, because optJSONObject
            // gives null when body is absent or is not an object.
            JSONObject body = data.optJSONObject("body") != null ? data.getJSONObject("body") : data;
            JSONObject nbPayOption = body.getJSONObject("nbPayOption");
            JSONArray options = nbPayOption.getJSONArray("payChannelOptions");
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                // Each flag is an object with a status string. A missing object, or any status
                // other than "true" in any case, gives false, so {"status":"TRUE"} counts as set.
                JSONObject disabled = option.optJSONObject("isDisabled");
                JSONObject lowSuccess = option.optJSONObject("hasLowSuccess");
                // A missing code, name or icon becomes an empty string.
                banks.add(new Bank(option.optString("channelCode", ""),
                        option.optString("channelName", ""),
                        option.optString("iconUrl", ""),
                        disabled != null && disabled.optString("status").equalsIgnoreCase("true"),
                        lowSuccess != null && lowSuccess.optString("status").equalsIgnoreCase("true")));
            }
        } catch (Exception e) {
            // A parse error stops the loop and is not rethrown, and the list is then shown with
            // whatever was read, possibly nothing.
            e.printStackTrace();
        }

        // Every reply sets a new layout manager and adapter, which replace whatever the list
        // showed before.
        activity.netBankingList.setLayoutManager(new LinearLayoutManager(activity));
        activity.netBankingList.setAdapter(new NetBankingAdapter(activity, banks, new NetBankingSelectionHandler(activity)));
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, JSONObject data) {
        // Only a toast is shown: this method leaves the list's current contents as they are and
        // makes no retry.
        Toast.makeText(activity, "Unable to fetch the bank list.", Toast.LENGTH_LONG).show();
    }
}
