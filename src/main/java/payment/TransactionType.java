/*
 * Its single constant's name is the text sent, so renaming the constant changes what the server
 * receives.
 */
package payment;

/**
 * What a payment-gateway order pays for, sent as the order's txn_type (the constant's name).
 */
public enum TransactionType {
    /**
     * The only value, so every order built with this type is a wallet top-up.
     */
    ADD_MONEY
}
