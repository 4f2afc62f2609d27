/*
 * Receives fourteen values: each option's Boolean switch and message, not always side by side.
 * collectPay and qr have no message, and paytm and paytmMessage come after iciciBankMessage, so
 * match the argument order carefully.
 */
package app.payment.upi;

/**
 * Receives the add-money / payment options that ResponseHandler (kind 13) reads from the server:
 * whether each option is enabled, with its message.
 */
public interface PinResultListener {
    void onPaymentOptionsLoaded(Boolean upiStatus, Boolean upiAppsStatus, Boolean pgwStatus, Boolean iciciBank,
                                Boolean collectPay, Boolean qr, String upiMessage, String upiAppMessage,
                                String pgwMessage, String iciciBankMessage, Boolean paytm, String paytmMessage,
                                Boolean vpa, String vpaMessage);
}
