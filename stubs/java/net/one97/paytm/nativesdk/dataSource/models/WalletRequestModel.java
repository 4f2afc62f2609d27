/*
 * Stand-in for the Paytm native SDK's Paytm-wallet payment request (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.dataSource.models;

public class WalletRequestModel extends PaymentRequestModel {

    public WalletRequestModel(String paymentFlow) {
        super(paymentFlow);
    }
}
