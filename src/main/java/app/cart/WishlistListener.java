/*
 * Callback reporting a wishlist change's success flag, product id and action code.
 */
package app.cart;

public interface WishlistListener {
    void onWishlistChanged(Boolean isSuccess, String productId, Integer action);
}
