package app.cart;

/**
 * Shipping status codes 1 to 3, held as boxed Integer constants.
 */
public class ShippingStatusCodes {
    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
    public static final Integer THREE = 3;
    /** The order-list filters, in the same order: pending, delivered, cancelled. */
    public static final Integer PENDING = ONE;
    public static final Integer DELIVERED = TWO;
    public static final Integer CANCELLED = THREE;

}
