/*
 * Callback that receives a loaded list of Product objects.
 */
package app.cart;

import com.fennotro.ecommerce.data.Product;

import java.util.ArrayList;

public interface ProductsListener {
    void onProductsLoaded(ArrayList<Product> products);
}
