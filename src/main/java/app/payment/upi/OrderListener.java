/*
 * Carries the five values of a created order as separate strings; none of them is checked here.
 */
package app.payment.upi;

/**
 * Told when the server has created a Cashfree order (u9_2 type 9, CASHFREE_ORDER): the gateway's
 * app id, the order id, the notify URL, the order token and the gateway stage (TEST / PROD).
 */
public interface OrderListener {
    void startPayment(String appId, String orderId, String notifyUrl, String token, String stage);
}
