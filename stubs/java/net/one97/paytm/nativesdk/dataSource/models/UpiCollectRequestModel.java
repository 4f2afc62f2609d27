/*
 * Stand-in for the Paytm native SDK's UPI collect payment request (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.dataSource.models;

public class UpiCollectRequestModel extends PaymentRequestModel {

    public final String vpa;
    public final boolean saveVpa;

    public UpiCollectRequestModel(String paymentFlow, String vpa, boolean saveVpa) {
        super(paymentFlow);
        this.vpa = vpa;
        this.saveVpa = saveVpa;
    }
}
