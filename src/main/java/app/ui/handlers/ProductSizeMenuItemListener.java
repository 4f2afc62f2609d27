/*
 * Updates a product card when a size is picked from its popup menu. The picked item's order
 * indexes the product list, and that entry fills the size, original price and final price views.
 * Prices are parsed as BigDecimal, with bad input becoming zero, and the discount layout shows
 * only for a positive discount.
 */
package app.ui.handlers;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ui.EcommerceFragmentNew;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import app.text.UnitFormatter;

public class ProductSizeMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList products;
    public final TextView sizeView;
    public final LinearLayout discountLayout;
    public final TextView originalPriceView;
    public final TextView finalPriceView;

    public ProductSizeMenuItemListener(EcommerceFragmentNew fragment, ArrayList products, TextView sizeView, LinearLayout discountLayout, TextView originalPriceView, TextView finalPriceView) {
        this.products = products;
        this.sizeView = sizeView;
        this.discountLayout = discountLayout;
        this.originalPriceView = originalPriceView;
        this.finalPriceView = finalPriceView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item's order must equal its entry's index in products, and every entry must be
        // ProductDetails; an order past the end throws IndexOutOfBoundsException.
        ProductDetails selectedProduct = (ProductDetails) products.get(item.getOrder());
        sizeView.setText(selectedProduct.getSize() + " " + UnitFormatter.format(selectedProduct.getUnit_name()));

        BigDecimal unitPrice;
        try {
            // A null or non-numeric value makes the constructor throw, and the catch turns it into
            // zero.
            unitPrice = new BigDecimal(selectedProduct.getUnit_price());
        } catch (Exception e) {
            unitPrice = BigDecimal.ZERO;
        }

        BigDecimal discount;
        try {
            discount = new BigDecimal(selectedProduct.getDiscount());
        } catch (Exception e) {
            discount = BigDecimal.ZERO;
        }

        BigDecimal discountedPrice;
        // compareTo returns 1 only for a discount above zero, so zero and negative discounts take
        // the else branch.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            discountLayout.setVisibility(View.VISIBLE);
            originalPriceView.setText(unitPrice.stripTrailingZeros().toPlainString());
            // Discount is a percentage of the unit price; round to whole units
            discountedPrice = unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
        } else {
            discountLayout.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the layout's space, so the card does not shift between discounted
            // and plain sizes.
            originalPriceView.setText("0");
            discountedPrice = unitPrice.stripTrailingZeros();
        }

        // For a price of 199 and a discount of 15: 2985 / 100 = 29.85, and 199 - 29.85 = 169.15,
        // which rounds HALF_UP to 169. Without a discount, "100.00" strips to 1E+2, which
        // toPlainString prints as 100.
        String productFinalPrice = discountedPrice.toPlainString();
        finalPriceView.setText(productFinalPrice);
        return true;
    }
}
