/*
 * Holds two integer code constants, ONE and TWO, valued 1 and 2.
 */
package app.cart;

public class PaymentStatusCodes {
    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
}
