/*
 * The single callback a confirmation screen implements to pass its result code back to its opener.
 */
package app.payment.menu;

/**
 * A recharge / bill confirmation screen. When its payment request has been sent, the screen gets
 * the result code and hands it back to the screen that opened it (as the "Response" extra).
 */
public interface PaymentMenuListener {
    void finishWithResponse(String response);
}
