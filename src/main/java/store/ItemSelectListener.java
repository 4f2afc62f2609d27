package store;

/**
 * Tags the shop home fragment as the receiver of the product-section requests. It declares no
 * method: the requests fill the fragment's views themselves.
 */
public interface ItemSelectListener {
}
