/*
 * The Paytm SDK's data source calls this with the BIN lookup result. A success hands the raw JSON
 * to the activity, and a failure is only logged.
 */
package paytmsdk;

import com.android.volley.VolleyError;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;

import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;

import org.json.JSONObject;

/**
 * Receives the BIN lookup for the card number being typed and keeps it on the payment screen,
 * which then does not look it up again until the number is shortened below six digits.
 */
public class BinLookupCallback implements PaymentMethodDataSource.Callback<JSONObject> {

    public final PaytmPaymentActivity activity;

    public BinLookupCallback(PaytmPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject data) {
        // Stores the reply unparsed and unchecked, and a later reply overwrites an earlier one.
        activity.binInfo = data;
    }

    /** A failed lookup leaves binInfo unset; the card can still be paid without it. */
    @Override
    public void onErrorResponse(VolleyError volleyError, JSONObject data) {
        // A null error is skipped so that printing cannot throw, and the reply data is ignored in
        // every case.
        if (volleyError != null) {
            volleyError.printStackTrace();
        }
    }
}
