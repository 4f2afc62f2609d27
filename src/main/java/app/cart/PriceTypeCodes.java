/*
 * Holds a single integer code constant, ONE, whose value is 1.
 */
package app.cart;

public class PriceTypeCodes {

    public static final Integer ONE = 1;

}
