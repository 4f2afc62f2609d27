/*
 * Single-method callback; the address arrives as text in one call.
 */
package app.listener;

/**
 * Receives the UPI address (VPA) that ResponseHandler (kind 11) reads from the server.
 */
public interface VpaListener {
    void onVpaReceived(String vpa);
}
