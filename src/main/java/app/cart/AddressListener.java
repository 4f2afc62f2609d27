/*
 * One callback; the implementer receives the loaded Address object to display.
 */
package app.cart;

import com.fennotro.ecommerce.data.Address;

/**
 * Receives the customer's default delivery address that u9_2 type 3 loads.
 */
public interface AddressListener {
    void showAddress(Address address);
}
