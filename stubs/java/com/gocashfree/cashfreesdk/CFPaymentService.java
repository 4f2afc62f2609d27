// Stand-in for Cashfree's Android payment SDK (com.gocashfree.cashfreesdk.CFPaymentService, an AAR
// from Cashfree's own repository that no registry here serves): the parameter names, the request
// code and doPayment, which opens the checkout screen (CFPaymentActivity) for a result. The real
// SDK takes the payment there; the stand-in can't pay and answers CANCELLED (see CFPaymentActivity).
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class CFPaymentService {

    /** The request code of the checkout screen; its result extras are txStatus, txMsg, orderId, orderAmount, referenceId, paymentMode, txTime, signature. */
    public static final int REQ_CODE = 9919;

    public static final String PARAM_APP_ID = "appId", PARAM_ORDER_ID = "orderId", PARAM_ORDER_CURRENCY = "orderCurrency",
            PARAM_ORDER_AMOUNT = "orderAmount", PARAM_ORDER_NOTE = "orderNote", PARAM_CUSTOMER_NAME = "customerName",
            PARAM_CUSTOMER_PHONE = "customerPhone", PARAM_CUSTOMER_EMAIL = "customerEmail", PARAM_NOTIFY_URL = "notifyUrl",
            PARAM_PAYMENT_MODES = "paymentModes";

    private static final CFPaymentService INSTANCE = new CFPaymentService();

    private CFPaymentService() {
    }

    public static CFPaymentService getCFPaymentServiceInstance() {
        return INSTANCE;
    }

    /** Opens checkout for the order (params by the PARAM_ names) with its token and stage ("TEST" or "PROD"). */
    public void doPayment(Context context, Map<String, String> params, String token, String stage, String color1, String color2, boolean hideOrderId) {
        // This only opens the local checkout screen, which cannot pay, while the SDK's doPayment
        // carries out the payment.
        Intent intent = new Intent(context, CFPaymentActivity.class);
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
        intent.putExtra("token", token);
        intent.putExtra("stage", stage);
        ((Activity) context).startActivityForResult(intent, REQ_CODE);
    }
}
