package store;

/**
 * Tags the shop home fragment as a receiver of cart updates. It declares no method: the requests
 * that answer it fill the fragment's views themselves.
 */
public interface CartUpdateListener {
}
