/*
 * A plain holder: the constructor stores five Strings exactly as given, with no parsing or checks.
 */
package app.cart;

/**
 * One row of the order list: the order's internal id (sent back to open its details), the order
 * number shown to the customer, its date (yyyy-MM-dd), status code and total amount, all as the
 * server sends them.
 */
public class OrderItem {
    public String id;
    public String orderId;
    public String orderDate;
    public String status;
    public String totalPrice;

    /**
     * Arguments go in field order; since all are String, swapping id and orderId still compiles.
     */
    public OrderItem(String id, String orderId, String orderDate, String status, String totalPrice) {
        this.id = id;
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.status = status;
        this.totalPrice = totalPrice;
    }
}
