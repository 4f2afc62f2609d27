/*
 * Stand-in for PayU CheckoutPro's entry point (in.payu:payu-checkout-pro, an SDK that no registry
 * here serves). The real SDK opens PayU's checkout and takes the payment there; this device can't
 * pay, so checkout answers the transaction unpaid: onPaymentFailure with PayU's response for it
 * (status "failure") and no merchant response, as PayU answers a transaction that was not paid.
 * Nothing is posted to the merchant's URLs, so the merchant's server credits nothing.
 */
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.PayUPaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import org.json.JSONObject;

import java.util.HashMap;

public final class PayUCheckoutPro {

    private PayUCheckoutPro() {
    }

    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProListener listener) {
        HashMap<String, Object> response = new HashMap<>();
        try {
            response.put("payuResponse", new JSONObject().put("key", params.key).put("txnid", params.transactionId)
                    .put("amount", params.amount).put("productinfo", params.productInfo).put("firstname", params.firstName)
                    .put("email", params.email).put("phone", params.phone).put("status", "failure")
                    .put("field9", "Payments can't be made on this device").toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        response.put("merchantResponse", null);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentFailure(response));
    }
}
