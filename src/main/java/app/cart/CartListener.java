/*
 * Callback reporting whether a cart change succeeded, with its product, variant and quantity.
 */
package app.cart;

public interface CartListener {
    void onCartUpdated(Boolean isSuccess, String productID, String productDetailsID, String quantity);
}
