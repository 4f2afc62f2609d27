/*
 * Starts a PayU CheckoutPro payment in two steps. fetchPaymentParams posts the AES-encrypted
 * amount to the params endpoint with this object as listener. When onPaymentParamsListener
 * receives the merchant key, transaction id and udf fields, it builds the checkout parameters and
 * opens CheckoutPro, with a PayUMoneyPaymentCallback that points back to this object.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;

import java.util.HashMap;

import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;

public class PayUMoneyPayment implements GetPaymentParamsListener {
    public Context context;
    public Activity activity;
    /**
     * The same amount string is sent in the params request and used again as the checkout amount.
     */
    public String amount;

    public PayUMoneyPayment(Context context, Activity activity, String amount, int paymentMode) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
    }

    public void fetchPaymentParams() {
        HashMap<String, String> data = new HashMap<>();
        data.put("amount", AppUtils.encryptAes(amount));

        new ApiTask(context, activity, ApiUrls.PAYUMONEY_PARAMS, data, this, true, 8).execute();
    }

    @Override
    public void onPaymentParamsListener(String merchantKey, Boolean isProduction, String txnId, String udf1, String udf2, String udf3, String udf4, String udf5, String udf6, String udf7, String udf8) {
        HashMap<String, String> additionalParams = new HashMap<>();
        additionalParams.put("", "APP");
        additionalParams.put("payment", udf3);
        // The udf values map onto checkout fields: udf1 is the success URL, udf2 the failure URL,
        // udf3 the "payment" extra parameter, udf4 the phone, udf5 the first name, udf6 the email
        // and udf7 the product info.
        PayUPaymentParams.Builder builder = new PayUPaymentParams.Builder().setAmount(amount).setIsProduction(isProduction)
                .setProductInfo(udf7).setKey(merchantKey).setPhone(udf4).setTransactionId(txnId).setFirstName(udf5).setEmail(udf6)
                .setSurl(udf1).setFurl(udf2).setAdditionalParams(additionalParams);
        PayUMoneyPaymentCallback callback = new PayUMoneyPaymentCallback();
        // Must be set before checkout opens, because the callback reads context and activity
        // through this reference.
        callback.payment = this;
        PayUCheckoutPro.open(activity, builder.build(), callback);
    }
}
