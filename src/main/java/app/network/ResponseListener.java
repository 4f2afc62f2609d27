/*
 * The single callback of a collect request: a Boolean outcome, and one string whose meaning
 * depends on that outcome.
 */
package app.network;

/**
 * Result of the UPI / QR collect request (firebase_auth_api.w9_2): status tells whether the
 * server created the payment, message is its link or the server's message.
 *
 * This is not the reply callback of ApiRequest; that one is ResponseListener2.
 */
public interface ResponseListener {
    void onResult(Boolean status, String message);
}
