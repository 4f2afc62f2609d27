/*
 * Stand-in for the Paytm native SDK's payment request models (see PaytmSDK): the instrument a
 * transaction is paid with.
 */
package net.one97.paytm.nativesdk.dataSource.models;

public abstract class PaymentRequestModel {

    /** The SDK's payment flow, e.g. "NONE". */
    public final String paymentFlow;

    protected PaymentRequestModel(String paymentFlow) {
        this.paymentFlow = paymentFlow;
    }
}
