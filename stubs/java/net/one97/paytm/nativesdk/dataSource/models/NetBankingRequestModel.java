/*
 * Stand-in for the Paytm native SDK's net-banking payment request (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.dataSource.models;

public class NetBankingRequestModel extends PaymentRequestModel {

    public final String bankCode;

    public NetBankingRequestModel(String paymentFlow, String bankCode) {
        super(paymentFlow);
        this.bankCode = bankCode;
    }
}
