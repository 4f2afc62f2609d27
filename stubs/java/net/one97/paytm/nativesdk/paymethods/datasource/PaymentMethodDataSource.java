/*
 * Stand-in for the Paytm native SDK's data-source callback (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.paymethods.datasource;

import com.android.volley.VolleyError;

public interface PaymentMethodDataSource {

    interface Callback<T> {
        void onResponse(T data);

        void onErrorResponse(VolleyError volleyError, T data);
    }
}
