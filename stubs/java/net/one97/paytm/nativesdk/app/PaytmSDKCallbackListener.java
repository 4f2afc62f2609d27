/*
 * Stand-in for the Paytm native SDK's transaction callback (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.app;

import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

public interface PaytmSDKCallbackListener {

    void onTransactionResponse(TransactionInfo transactionInfo);

    void networkError();

    void onBackPressedCancelTransaction();

    void onGenericError(int errorCode, String errorMessage);
}
