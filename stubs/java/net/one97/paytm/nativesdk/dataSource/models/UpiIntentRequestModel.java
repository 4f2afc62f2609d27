/*
 * Stand-in for the Paytm native SDK's UPI intent payment request (see PaytmSDK): pays through the
 * given installed UPI app.
 */
package net.one97.paytm.nativesdk.dataSource.models;

import android.content.pm.ActivityInfo;

public class UpiIntentRequestModel extends PaymentRequestModel {

    public final String appName;
    public final ActivityInfo activityInfo;

    public UpiIntentRequestModel(String paymentFlow, String appName, ActivityInfo activityInfo) {
        super(paymentFlow);
        this.appName = appName;
        this.activityInfo = activityInfo;
    }
}
