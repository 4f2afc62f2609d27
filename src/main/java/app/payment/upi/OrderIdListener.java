/*
 * A single-method callback that receives one gateway order id string.
 */
package app.payment.upi;

/**
 * Receives the payment-gateway order id that ApiTask reads from the server.
 */
public interface OrderIdListener {
    void onOrderIdReceived(String orderId);
}
