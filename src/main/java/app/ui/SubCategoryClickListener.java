/*
 * Opens SubCategoryActivity for a tapped sub-category in CategoryActivity. The whole SubCategory
 * goes as the "SubCategory" extra, which requires it to be Parcelable or Serializable for this
 * putExtra overload.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.SubCategory;

public class SubCategoryClickListener implements View.OnClickListener {

    public final CategoryActivity activity;
    public final SubCategory subCategory;

    public SubCategoryClickListener(
            CategoryActivity activity,
            SubCategory subCategory
    ) {
        this.activity = activity;
        this.subCategory = subCategory;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SubCategoryActivity.class);
        intent.putExtra("SubCategory", subCategory);
        activity.startActivity(intent);
    }
}
