/*
 * Opens CategoryActivity for the one category fixed at construction, sending its ID and name as
 * the CategoryID and CategoryName extras.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ui.EcommerceFragmentNew;

public class CategoryOpenListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final Category category;

    public CategoryOpenListener(EcommerceFragmentNew fragment, Category category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        Intent intent = new Intent(fragment.requireContext(), CategoryActivity.class);
        intent.putExtra("CategoryID", category.getCategoryID());
        intent.putExtra("CategoryName", category.getCategoryName());
        fragment.startActivity(intent);
    }
}
