/*
 * Callback that receives a loaded list of SubCategory objects.
 */
package app.cart;

import com.fennotro.ecommerce.data.SubCategory;

import java.util.ArrayList;

public interface SubCategoriesListener {
    void onSubCategoriesLoaded(ArrayList<SubCategory> subCategories);
}
