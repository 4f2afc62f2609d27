package app.cart;

/**
 * Tags the shop home fragment as a receiver of the shop requests. It declares no method: the
 * requests fill the fragment's views themselves.
 */
public interface EcommerceListener {
}
