/*
 * Callback that receives a loaded list of Category objects.
 */
package app.cart;

import com.fennotro.ecommerce.data.Category;

import java.util.ArrayList;

public interface CategoriesListener {
    void onCategoriesLoaded(ArrayList<Category> categories);
}
