/*
 * Stand-in for the Paytm native SDK's payments data source (see PaytmSDK). VPA validation checks
 * only the form of the address (name@handle), as no Paytm server is reachable; the card BIN
 * lookup is Paytm's and is answered with an error.
 */
package net.one97.paytm.nativesdk.dataSource;

import net.one97.paytm.nativesdk.dataSource.models.VPAValidateResponse;
import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;

import org.json.JSONObject;

public final class PaymentsDataImpl {

    public static final PaymentsDataImpl INSTANCE = new PaymentsDataImpl();

    private PaymentsDataImpl() {
    }

    public void validateVPA(String vpa, String mid, String tokenType, String token, String orderId,
                            PaymentMethodDataSource.Callback<Object> callback) {
        // mid, token, tokenType and orderId are ignored; the real SDK sends them to Paytm with the
        // address.
        boolean valid = vpa != null && vpa.trim().matches("[A-Za-z0-9._-]{2,256}@[A-Za-z][A-Za-z0-9]{1,64}");
        callback.onResponse(new VPAValidateResponse(valid));
    }

    public void fetchBinDetails(String bin, String token, String tokenType, String mid, String orderId,
                                PaymentMethodDataSource.Callback<JSONObject> callback) {
        callback.onErrorResponse(null, null);
    }
}
