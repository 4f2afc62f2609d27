/*
 * Takes the five values needed to start a gateway transaction, all as strings, including the
 * amount, which is not parsed here.
 */
package app.paytm;

/**
 * Told when the server has created a Paytm order (u9_2 type 10, PAYTM_CREATE_ORDER /
 * PAYMENT_GATEWAY_ORDER): the order id, the merchant id, the transaction token, the callback URL
 * and the amount, which the Paytm payment screen needs to start the transaction.
 */
public interface PaytmTransactionListener {
    void startPaytmPayment(String orderId, String merchantId, String txnToken, String callbackUrl, String amount);
}
