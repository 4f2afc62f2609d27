package cart;

/**
 * Tags the order details screen as the receiver of its order actions (review lookup, cancel
 * confirmation); those arrive through CartUpdateListener and OrdersListener, so this declares no
 * method.
 */
public interface OrderActionListener {
}
