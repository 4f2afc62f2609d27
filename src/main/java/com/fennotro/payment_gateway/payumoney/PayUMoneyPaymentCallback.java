/*
 * Receives the PayU CheckoutPro result for a PayUMoneyPayment. On success it shows a success
 * message and closes the payment's activity; on failure it shows an error and leaves the activity
 * open; a cancel does nothing.
 */
package com.fennotro.payment_gateway.payumoney;

import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.MessageType;

class PayUMoneyPaymentCallback implements PayUCheckoutProListener {
    /**
     * Has to be assigned before any callback fires; a null value makes the success and failure
     * handlers throw.
     */
    public PayUMoneyPayment payment;

    @Override
    public void onPaymentSuccess(Object response) {
        HashMap<String, Object> responseData = (HashMap<String, Object>) response;
        String payUResponse = (String) responseData.get("");
        String merchantResponse = (String) responseData.get("");

        FormInputHelper.showResourceMessage(payment.context, R.string.payment_added_successfully, payment.context, MessageType.SUCCESS);
        // Closes the activity without setting a result.
        payment.activity.finish();
    }

    @Override
    public void onPaymentFailure(Object response) {
        HashMap<String, Object> responseData = (HashMap<String, Object>) response;
        String payUResponse = (String) responseData.get("");
        String merchantResponse = (String) responseData.get("");
        FormInputHelper.showResourceMessage(payment.context, R.string.failed_to_add_payment, payment.context, MessageType.ERROR);
    }

    @Override
    public void onPaymentCancel(boolean isTxnInitiated) {}
}
