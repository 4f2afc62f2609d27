/*
 * Two boxed Integer constants, FILTER_ONE and FILTER_TWO, valued 1 and 2.
 */
package app.network;

public class OrderFilter {
    public static final Integer FILTER_ONE = 1;
    public static final Integer FILTER_TWO = 2;
}
