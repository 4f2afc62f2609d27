package app.cart;

/**
 * Tags the shop home fragment as the receiver of the featured products list (ApiTask type 5); the
 * task fills the fragment's views itself, so the interface declares no method.
 */
public interface ProductListener {
}
