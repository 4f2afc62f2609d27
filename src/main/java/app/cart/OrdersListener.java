/*
 * The boxed Boolean parameter allows null as well as true and false.
 */
package app.cart;

/**
 * Told whether a cancel-order request went through (ApiTask type 2), so the order screen can
 * refresh its buttons.
 */
public interface OrdersListener {
    void onOrderCancelled(Boolean cancelled);
}
