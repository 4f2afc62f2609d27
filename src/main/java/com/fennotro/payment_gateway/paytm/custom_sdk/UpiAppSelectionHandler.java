/*
 * Carries the payment activity to UPI app row clicks, which need its paytmSdk and progress dialog.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

public class UpiAppSelectionHandler implements UpiAppAdapter.UpiAppSelectionListener {

    public final PaytmPaymentActivity activity;

    public UpiAppSelectionHandler(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
