/*
 * Holds three integer code constants, ONE to THREE, valued 1 to 3.
 */
package app.cart;

public class SortOrderCodes {
    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
    public static final Integer THREE = 3;
}
