/*
 * Opens the next screen for a tapped entry in CategoriesActivity. It opens either CategoryActivity
 * with the category's id and name as separate extras, or SubCategoryActivity with the whole
 * SubCategory object.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public class CategoryClickListener implements View.OnClickListener {

    public final CategoriesActivity activity;
    public final SubCategory subCategory;

    public CategoryClickListener(
            CategoriesActivity activity,
            SubCategory subCategory
    ) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // A sub-category id of "-1" opens the whole category instead of a sub-category
        if (subCategory.getSubCategoryID().equals("-1")) {
            intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("CategoryID", subCategory.getCategoryID());
            intent.putExtra("CategoryName", subCategory.getCategoryName());
        } else {
            intent = new Intent(activity, SubCategoryActivity.class);
            // Passing the object whole requires SubCategory to be Parcelable or Serializable for
            // this putExtra overload.
            intent.putExtra("SubCategory", subCategory);
        }

        activity.startActivity(intent);
    }
}
