/*
 * Handles a variant choice from a product card's popup menu by filling the card's view holder with
 * that variant's id, size label, price, discount and cart count. The chosen item's order is used
 * as an index into the details list, so menu items must be added with order equal to their
 * position.
 */
package app.cart;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import app.util.OperatorUtils;
import app.text.UnitFormatter;

public class ProductDetailsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ProductAdapter.ProductViewHolder holder;
    public final ArrayList detailsList;

    public ProductDetailsMenuListener(ProductAdapter adapter, ArrayList detailsList, ProductAdapter.ProductViewHolder holder) {
        this.detailsList = detailsList;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each element of the raw list must be a ProductDetails, or this cast fails.
        ProductDetails product_details = (ProductDetails) detailsList.get(item.getOrder());
        holder.productDetailsIdText.setText(product_details.getProduct_details_id());
        holder.variantText.setText(product_details.getSize() + " " + UnitFormatter.format(product_details.getUnit_name()));
        BigDecimal actual_price;
        BigDecimal discount;
        // A missing or non-numeric price or discount becomes zero, so the card then shows a price
        // of 0 with no discount.
        try {
            actual_price = new BigDecimal(product_details.getUnit_price());
        } catch (Exception e) {
            actual_price = BigDecimal.ZERO;
        }
        try {
            discount = new BigDecimal(product_details.getDiscount());
        } catch (Exception e) {
            discount = BigDecimal.ZERO;
        }
        BigDecimal price;
        BigDecimal d = new BigDecimal(100);
        // compareTo returns 1 only for a positive discount; zero and negative discounts take the
        // plain-price branch.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            holder.discountView.setVisibility(View.VISIBLE);
            BigDecimal amount = actual_price;

            holder.previousAmountLayout.setVisibility(View.VISIBLE);
            OperatorUtils.setAmountText(amount, holder.previousAmountText);
            holder.discountText.setText(new StringBuilder("-").append(discount.stripTrailingZeros().toPlainString()).append("%").toString());

            // discount is a percentage of the unit price
            amount = discount.multiply(actual_price);
            // Worked example: price 199.99 and discount 15 give 2999.85, then 29.9985 after
            // dividing by 100, leaving 169.9915, which rounds half up to 170. Division by 100
            // always terminates, so this exact divide cannot throw.
            amount = amount.divide(d);
            amount = actual_price.subtract(amount);
            price = amount.setScale(0, RoundingMode.HALF_UP);
        } else {
            holder.discountView.setVisibility(View.INVISIBLE);
            // stripTrailingZeros with toPlainString turns "150.00" into "150" rather than
            // "1.5E+2".
            price = actual_price.stripTrailingZeros();
            holder.previousAmountLayout.setVisibility(View.INVISIBLE);
            holder.previousAmountText.setText("0");
            holder.discountText.setText("-0%");
        }
        String sprice = price.toPlainString();
        holder.amountText.setText(sprice);

        Integer quantity = 0;
        try {
            quantity = Integer.parseInt(product_details.getCart_quantity());
        } catch (Exception e) {}
        // A missing or unparseable cart quantity counts as 0, which shows the add button and
        // resets the counter to 1.
        if (quantity > 0) {
            holder.addToCartButton.setVisibility(View.INVISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(quantity.toString());
        } else {
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.INVISIBLE);
            holder.countText.setText("1");
        }
        return true;
    }
}
