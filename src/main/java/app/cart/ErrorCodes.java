/*
 * Holds one integer code constant, ONE, with value 1.
 */
package app.cart;

public class ErrorCodes {
    public static final Integer ONE = 1;

}
