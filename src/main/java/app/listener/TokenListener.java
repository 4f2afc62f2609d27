/*
 * Single-method callback; the token arrives as text in one call.
 */
package app.listener;

/**
 * Receives the payment token that ApiTask reads from the server.
 */
public interface TokenListener {
    void onTokenReceived(String token);
}
