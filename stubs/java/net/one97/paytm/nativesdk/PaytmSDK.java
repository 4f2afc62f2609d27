/*
 * Stand-in for the Paytm All-in-One native SDK (net.one97.paytm.nativesdk, served only from
 * Paytm's own repository, which is not reachable here). Payments are not rebuilt: a transaction
 * started here is never paid; it is answered at once as not completed (STATUS TXN_FAILURE,
 * RESPMSG "Transaction cancelled"), so the app's screens take their failure path.
 */
package net.one97.paytm.nativesdk;

import android.app.Application;
import android.content.Context;

import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;
import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

import org.json.JSONObject;

public class PaytmSDK {

    private static Context applicationContext;
    private static PaymentsHelper paymentsHelper;

    private final Context context;
    private final String mid;
    private final String orderId;
    private final String txnToken;
    private final double amount;
    private final PaytmSDKCallbackListener callbackListener;
    private final String merchantCallbackUrl;

    private PaytmSDK(Builder builder) {
        this.context = builder.context;
        this.mid = builder.mid;
        this.orderId = builder.orderId;
        this.txnToken = builder.txnToken;
        this.amount = builder.amount;
        this.callbackListener = builder.callbackListener;
        this.merchantCallbackUrl = builder.merchantCallbackUrl;
    }

    public static void init(Application application) {
        applicationContext = application.getApplicationContext();
    }

    public static synchronized PaymentsHelper getPaymentsHelper() {
        if (paymentsHelper == null) {
            paymentsHelper = new PaymentsHelper();
        }
        return paymentsHelper;
    }

    /** Forgets what the SDK kept for the last order. */
    public static synchronized void clearPaytmSDKData() {
        paymentsHelper = null;
    }

    /**
     * Starts paying the order with the given instrument. No payment can be made here, so the
     * listener is told at once that the transaction did not complete.
     */
    public void startTransaction(Context context, PaymentRequestModel requestModel) {
        JSONObject txnInfo = new JSONObject();
        try {
            txnInfo.put("ORDERID", orderId);
            txnInfo.put("MID", mid);
            txnInfo.put("TXNAMOUNT", String.valueOf(amount));
            txnInfo.put("STATUS", "TXN_FAILURE");
            txnInfo.put("RESPMSG", "Transaction cancelled");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callbackListener != null) {
            callbackListener.onTransactionResponse(new TransactionInfo(txnInfo));
        }
    }

    public static class Builder {
        private final Context context;
        private final String mid;
        private final String orderId;
        private final String txnToken;
        private final double amount;
        private final PaytmSDKCallbackListener callbackListener;
        private String merchantCallbackUrl;

        public Builder(Context context, String mid, String orderId, String txnToken, double amount, PaytmSDKCallbackListener callbackListener) {
            this.context = context;
            this.mid = mid;
            this.orderId = orderId;
            this.txnToken = txnToken;
            this.amount = amount;
            this.callbackListener = callbackListener;
        }

        public Builder setMerchantCallbackUrl(String merchantCallbackUrl) {
            this.merchantCallbackUrl = merchantCallbackUrl;
            return this;
        }

        public PaytmSDK build() {
            return new PaytmSDK(this);
        }
    }
}
