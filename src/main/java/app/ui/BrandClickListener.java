/*
 * Opens BrandActivity for the brand bound to a clicked view in SubCategoryActivity. The activity
 * serves as both the Intent's context and the caller that starts it.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.Brand;

public class BrandClickListener implements View.OnClickListener {

    public final SubCategoryActivity activity;
    public final Brand brand;

    public BrandClickListener(
            SubCategoryActivity activity,
            Brand brand
    ) {
        this.activity = activity;
        this.brand = brand;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(activity, BrandActivity.class);
        // Brand must be Parcelable or Serializable for this putExtra overload to compile.
        i.putExtra("Brand", brand);
        activity.startActivity(i);
    }
}
