/*
 * Carries the payment activity to bank row clicks, which cast the adapter's listener to this type.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

public class NetBankingSelectionHandler implements NetBankingAdapter.NetBankingSelectionListener {

    public final PaytmPaymentActivity activity;

    public NetBankingSelectionHandler(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
