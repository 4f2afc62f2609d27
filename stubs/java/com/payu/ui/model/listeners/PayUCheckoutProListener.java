/*
 * Stand-in for the result listener of PayU CheckoutPro (in.payu:payu-checkout-pro), a payment SDK
 * that no registry here serves. Only the callbacks the app implements: the SDK calls them with the
 * PayU and merchant responses when a checkout succeeds, fails or is cancelled. The stand-in
 * checkout (com.payu.checkoutpro.PayUCheckoutPro) can't pay and answers a failure.
 */
package com.payu.ui.model.listeners;

public interface PayUCheckoutProListener {

    void onPaymentSuccess(Object response);

    void onPaymentFailure(Object response);

    void onPaymentCancel(boolean isTxnInitiated);
}
