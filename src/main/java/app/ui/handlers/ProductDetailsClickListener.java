/*
 * Opens ProductDetailsActivity after passing the held ID text view and the ProductID key to
 * FormInputHelper.putTextExtra.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ui.EcommerceFragmentNew;

public class ProductDetailsClickListener implements View.OnClickListener {
    public final EcommerceFragmentNew fragment;
    public final TextView productIdView;

    public ProductDetailsClickListener(EcommerceFragmentNew fragment, TextView productIdView) {
        this.fragment = fragment;
        this.productIdView = productIdView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.requireContext(), ProductDetailsActivity.class);
        // The listener holds the view, not a copied string, so the helper works from whatever the
        // view holds at click time.
        FormInputHelper.putTextExtra(productIdView, intent, "ProductID");
        fragment.startActivity(intent);
    }
}
