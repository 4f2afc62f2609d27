/*
 * Callback carrying a cart item's product, variant, quantity and cart ids as strings.
 */
package app.cart;

public interface CartUpdateListener {
    void onCartItemUpdated(String productId, String productDetailsId, String quantity, String cartId);
}
