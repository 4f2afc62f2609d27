/*
 * Opens CategoriesActivity with a filtered copy of the category list given at construction. Each
 * click builds a new typed list of every category except ID "0" and sends it as the CategoryList
 * extra, so the stored list itself is never changed.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public class AllCategoriesClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final ArrayList categories;

    public AllCategoriesClickListener(EcommerceFragmentNew fragment, ArrayList categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.requireContext(), CategoriesActivity.class);
        ArrayList<Category> categoryList = new ArrayList<>();
        // Skip the category with ID "0"
        for (Object oCategory : categories) {
            // Elements must be Category instances with a non-null ID, or the cast or the equals
            // call below throws.
            Category category = (Category) oCategory;
            if (!category.getCategoryID().equals("0")) {
                categoryList.add(category);
            }
        }
        intent.putExtra("CategoryList", categoryList);
        fragment.startActivity(intent);
    }
}
