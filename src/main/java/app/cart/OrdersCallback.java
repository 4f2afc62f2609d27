package app.cart;

/**
 * Marks the screen whose order count m1_2 type 2 loads. The request sets OrdersActivity's total
 * and asks for the first page itself, so the interface declares no method.
 */
public interface OrdersCallback {
}
