/*
 * One callback carrying five independent Boolean switches plus the order id. The order id sits
 * between walletEnabled and creditCardEnabled in the argument list.
 */
package app.payment;

/**
 * Told which payment modes the gateway allows for a payment (the z0_2 settings/methods request,
 * type 2): net banking, debit card, UPI, wallet and credit card, with the order id the request was
 * made for ("" when there is none yet).
 */
public interface PaymentModesListener {
    void onPaymentModesLoaded(Boolean netBankingEnabled, Boolean debitCardEnabled, Boolean upiEnabled,
                              Boolean walletEnabled, String orderId, Boolean creditCardEnabled);
}
