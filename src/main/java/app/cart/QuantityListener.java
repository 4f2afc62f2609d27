/*
 * Callback that receives a changed quantity as an Integer.
 */
package app.cart;

public interface QuantityListener {
    void onQuantityChanged(Integer quantity);
}
