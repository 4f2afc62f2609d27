/*
 * Opens ProductsActivity titled with the weekly best sellers string and the product list given at
 * construction as ProductList.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public class WeeklyBestSellersClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final ArrayList products;

    public WeeklyBestSellersClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.weekly_best_sellers));
        // The stored list is sent as is, with no copy or null filtering, through putExtra's
        // Serializable overload. Its elements must therefore be serializable when the intent is
        // delivered.
        intent.putExtra("ProductList", products);
        fragment.startActivity(intent);
    }
}
