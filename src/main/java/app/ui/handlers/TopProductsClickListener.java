/*
 * Opens ProductsActivity titled with the top products string. Each click copies the non-null
 * entries of the stored list into a new list and sends that copy as ProductList, so the receiver
 * never gets null items and the stored list is unchanged.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.edigital_pe.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public class TopProductsClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final ArrayList products;

    public TopProductsClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.top_products));
        ArrayList<Product> productList = new ArrayList<>();
        for (Object oProduct : products) {
            // Each non-null element must be a Product, or this cast throws ClassCastException.
            Product product = (Product) oProduct;
            if (product != null) {
                productList.add(product);
            }
        }
        intent.putExtra("ProductList", productList);
        fragment.startActivity(intent);
    }
}
