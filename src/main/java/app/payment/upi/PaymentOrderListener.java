/*
 * A callback with three strings for a created order; rechargeId is empty rather than null when no
 * recharge is involved.
 */
package app.payment.upi;

/**
 * Told when the server has created a payment order (ResponseHandler kind 12, PAYMENT_REQUEST /
 * ONLINE_PAYMENT): the gateway order id, the server's own payment id and, when the payment pays
 * for a recharge, its recharge id ("" otherwise).
 */
public interface PaymentOrderListener {
    void onOrderCreated(String orderId, String paymentId, String rechargeId);
}
