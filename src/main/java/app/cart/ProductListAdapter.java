/*
 * Renders product cards into a container and keeps them in step with cart and wishlist changes.
 * renderProducts clears the container and inflates one card per index below count, filling each
 * from the products list. It wires a variant popup menu and attaches cart and wishlist buttons
 * that send requests with this adapter as the listener. When onCartUpdated or onWishlistChanged
 * reports success, the adapter edits the matching product in the shared products list and calls
 * renderProducts again, so every card is rebuilt from that list. Nothing is drawn until
 * renderProducts is first called.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.TextViewUtils;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.util.OperatorUtils;
import app.text.UnitFormatter;

public class ProductListAdapter implements CartListener, WishlistListener{
    public Context context;
    public Activity activity;
    public ViewGroup container;
    /**
     * Layout inflated for each card; it must contain every view id looked up in renderProducts.
     */
    public int layoutResId;
    /**
     * Number of cards to draw; it must not exceed products.size(), since renderProducts reads
     * products.get(i) for every index below it.
     */
    public int count;
    /**
     * Entries may be null; a null entry still gets a card slot, kept invisible.
     */
    public ArrayList<Product> products;

    public ProductListAdapter(Context context, Activity activity, ViewGroup container, int layoutResId, int count, ArrayList<Product> products) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.layoutResId = layoutResId;
        this.count = count;
        this.products = products;
    }

    @Override
    public void onCartUpdated(Boolean isSuccess, String productID, String productDetailsID, String quantity) {
        // A failed update changes nothing. On success, the quantity sent in the request is written
        // into the matching variant's cart quantity before rebuilding.
        if(isSuccess) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (product != null) {
                    if (product.getProduct_id().equals(productID)) {
                        ArrayList<ProductDetails> product_details = product.getDetails_list();
                        for (int j = 0; j < product_details.size(); j++) {
                            ProductDetails detail = product_details.get(j);
                            if (detail.getProduct_details_id().equals(productDetailsID)) {
                                detail.setCart_quantity(quantity);
                                product_details.set(j, detail);
                                product.setDetails_list(product_details);
                                products.set(i, product);
                                // renderProducts rebuilds every card and reselects each card's
                                // first variant, so a card shows its first variant after any
                                // successful update.
                                renderProducts();
                                // The break ends only the variant search; the outer loop keeps
                                // scanning, so each product sharing the id is updated and triggers
                                // its own full re-render.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWishlistChanged(Boolean isSuccess, String productID, Integer action) {
        if(isSuccess) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (product != null) {
                    if (product.getProduct_id().equals(productID)) {
                        // Any action other than ADD_TO_WISHLIST clears the flag; the list is
                        // re-rendered once per matching product.
                        if(action == WishlistRequest.ADD_TO_WISHLIST) {
                            product.setInWishlist(true);
                        } else {
                            product.setInWishlist(false);
                        }
                        products.set(i, product);
                        renderProducts();
                    }
                }
            }
        }
    }

    public void renderProducts() {
        // Clearing first keeps repeated renders from stacking duplicate cards.
        container.removeAllViews();

        // Each pass also attaches click handlers, even on placeholder cards for null products,
        // whose id text views are never set.
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView productIDText = view.findViewById(R.id.tvProductID);
            TextView productDetailsIDText = view.findViewById(R.id.tvProductDetailsID);
            RoundRectView discountView = view.findViewById(R.id.discountView);
            ImageView ivAddWishlist = view.findViewById(R.id.ivAddWishlist);
            ImageView ivRemoveWishlist = view.findViewById(R.id.ivRemoveWishlist);
            ImageView ivProductImage = view.findViewById(R.id.ivProductImage);
            TextView tvProductName = view.findViewById(R.id.tvProductName);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            LinearLayout llPreviousAmount = view.findViewById(R.id.llPreviousAmount);
            TextView tvPreviousRupee = view.findViewById(R.id.tvPreviousRupee);
            TextView tvPreviousAmount = view.findViewById(R.id.tvPreviousAmount);
            ImageView ivAddToCart = view.findViewById(R.id.ivAddToCart);
            LinearLayout cartLayout = view.findViewById(R.id.countLayout);
            ImageView ivRemove = view.findViewById(R.id.ivRemove);
            TextView tvCount = view.findViewById(R.id.tvCount);
            ImageView ivAdd = view.findViewById(R.id.ivAdd);
            RatingBar ratingBar = view.findViewById(R.id.ratingBar);
            TextView tvProductVariant = view.findViewById(R.id.tvProductVariant);
            TextView tvDiscount = view.findViewById(R.id.tvDiscount);

            // strike through the old price (replaces all other paint flags)
            tvPreviousRupee.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPreviousAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            Product product = products.get(i);
            // INVISIBLE, not GONE, so the empty slot keeps its space in the container.
            if (product == null) {
                view.setVisibility(View.INVISIBLE);
            } else {
                productIDText.setText(product.getProduct_id());
                tvProductName.setText(product.getProduct_name());
                AppUtils.loadPlaceholderImage(context, ivProductImage, product.getImage());
                BigDecimal average_rating;
                try {
                    average_rating = new BigDecimal(product.getAverage_rating());
                } catch (Exception e) {
                    average_rating = BigDecimal.ZERO;
                }
                // A rating of zero, or one that is missing or not a number, hides the bar while
                // keeping its space.
                if (average_rating.compareTo(BigDecimal.ZERO) == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(average_rating.floatValue());
                }
                // When the product is not in the wishlist, the remove icon is GONE and the add
                // icon takes its place; when it is, the add icon stays INVISIBLE and keeps its
                // space.
                if (product.getInWishlist()) {
                    ivAddWishlist.setVisibility(View.INVISIBLE);
                    ivRemoveWishlist.setVisibility(View.VISIBLE);
                } else {
                    ivAddWishlist.setVisibility(View.VISIBLE);
                    ivRemoveWishlist.setVisibility(View.GONE);
                }

                ArrayList<ProductDetails> detailsList = product.getDetails_list();

                // one menu entry per variant; the item order is the index into detailsList
                PopupMenu menu = new PopupMenu(context, tvProductVariant);
                for (int j = 0; j < detailsList.size(); j++) {
                    ProductDetails product_details = detailsList.get(j);
                    String details = product_details.getSize() + " " + UnitFormatter.format(product_details.getUnit_name());
                    // The menu item id is the variant id parsed as an integer, or 0 when it cannot
                    // be parsed; the default selection below looks items up by this id.
                    Integer product_details_id = 0;
                    try {
                        product_details_id = Integer.parseInt(product_details.getProduct_details_id());
                    } catch (Exception e) { }

                    menu.getMenu().add(Menu.NONE, product_details_id, j, details);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Same pricing and cart-count logic as ProductDetailsMenuListener, but
                        // writing to this card's views captured from the enclosing loop pass.
                        ProductDetails product_details = detailsList.get(menuItem.getOrder());
                        productDetailsIDText.setText(product_details.getProduct_details_id());
                        tvProductVariant.setText(product_details.getSize() + " " + UnitFormatter.format(product_details.getUnit_name()));
                        BigDecimal actual_price;
                        BigDecimal discount;
                        try {
                            // A missing or non-numeric price or discount becomes zero.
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
                        // Only a strictly positive discount shows the badge and the struck-out old
                        // price.
                        if (discount.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            BigDecimal amount = actual_price;

                            llPreviousAmount.setVisibility(View.VISIBLE);
                            OperatorUtils.setAmountText(amount, tvPreviousAmount);
                            tvDiscount.setText(new StringBuilder("-").append(discount.stripTrailingZeros().toPlainString()).append("%").toString());

                            // discount is a percentage of the unit price
                            amount = discount.multiply(actual_price);
                            // Worked example: price 99 with discount 15 gives 1485, then 14.85,
                            // leaving 84.15, which rounds half up to 84.
                            amount = amount.divide(d);
                            amount = actual_price.subtract(amount);
                            price = amount.setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountView.setVisibility(View.INVISIBLE);
                            // Without a discount, "120.50" shows as "120.5"; the price is not
                            // rounded here.
                            price = actual_price.stripTrailingZeros();
                            llPreviousAmount.setVisibility(View.INVISIBLE);
                            tvPreviousAmount.setText("0");
                            tvDiscount.setText("-0%");
                        }
                        String sprice = price.toPlainString();
                        tvAmount.setText(sprice);

                        Integer quantity = 0;
                        try {
                            quantity = Integer.parseInt(product_details.getCart_quantity());
                        } catch (Exception e) {}
                        // A card with items in the cart shows the counter; otherwise the add
                        // button shows and the counter is reset to 1.
                        if (quantity > 0) {
                            ivAddToCart.setVisibility(View.INVISIBLE);
                            cartLayout.setVisibility(View.VISIBLE);
                            tvCount.setText(quantity.toString());
                        } else {
                            ivAddToCart.setVisibility(View.VISIBLE);
                            cartLayout.setVisibility(View.INVISIBLE);
                            tvCount.setText("1");
                        }
                        return true;
                    }
                });

                // select the first variant
                Integer default_product_details_id = 0;
                try {
                    // With an empty details list, get(0) throws inside the try, the id stays 0 and
                    // no menu item matches, so the price fields keep their layout defaults.
                    default_product_details_id = Integer.parseInt(detailsList.get(0).getProduct_details_id());
                } catch (Exception e) {}
                // Selecting by id routes through the click listener above, so the card's price,
                // variant and count are filled as if the user had picked it.
                menu.getMenu().performIdentifierAction(default_product_details_id, 0);

                tvProductVariant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.show();
                    }
                });
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, ProductDetailsActivity.class);
                    // Tapping the card opens the details screen; the ProductID extra is read from
                    // the card's text view, not from the product object.
                    TextViewUtils.putTextExtra(productIDText, i, "ProductID");
                    context.startActivity(i);
                }
            });

            ivAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is shown at once, before the server answers; the request always
                    // asks for quantity 1.
                    ivAddToCart.setVisibility(View.INVISIBLE);
                    cartLayout.setVisibility(View.VISIBLE);
                    // The variant id comes from the card's id text view, so the request uses the
                    // variant last chosen in the menu.
                    new CartUpdateTask(context, activity, ApiUrls.CART_URL,
                            TextViewUtils.getTrimmedText(productIDText),
                            TextViewUtils.getTrimmedText(productDetailsIDText),
                            "1",
                            ProductListAdapter.this, true, CartUpdateTask.ADD_TO_CART_REQUEST).submit();
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer quantity = 0;
                    try {
                        // Quantities are absolute: a count of 3 sends 4. An unreadable count is
                        // treated as 0 and sends 1.
                        quantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) { }
                    quantity++;
                    // The displayed count changes only when a successful reply re-renders the list
                    // with the sent quantity.
                    new CartUpdateTask(context, activity, ApiUrls.CART_URL,
                            TextViewUtils.getTrimmedText(productIDText),
                            TextViewUtils.getTrimmedText(productDetailsIDText),
                            quantity.toString(),
                            ProductListAdapter.this, true, CartUpdateTask.ADD_TO_CART_REQUEST).submit();
                }
            });

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer quantity = 0;
                    try {
                        quantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) { }
                    // This button never sends 0: at a count of 1 it does nothing, and a count of 3
                    // sends 2 with the remove request code.
                    if(quantity > 1) {
                        quantity--;
                        new CartUpdateTask(context, activity, ApiUrls.CART_URL,
                                TextViewUtils.getTrimmedText(productIDText),
                                TextViewUtils.getTrimmedText(productDetailsIDText),
                                quantity.toString(),
                                ProductListAdapter.this, true, CartUpdateTask.REMOVE_FROM_CART_REQUEST).submit();
                    }
                }
            });

            ivAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outcome arrives in onWishlistChanged, which updates the product's flag
                    // and re-renders.
                    new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, TextViewUtils.getTrimmedText(productIDText), ProductListAdapter.this, true, WishlistRequest.ADD_TO_WISHLIST).sendRequest();
                }
            });

            // Sends the same request with the remove action; the action passed back decides
            // whether the flag is set or cleared.
            ivRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(context, activity, ApiUrls.WISHLIST_URL, TextViewUtils.getTrimmedText(productIDText), ProductListAdapter.this, true, WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest();
                }
            });

            // Cards are added in list order, one per index.
            container.addView(view);
        }
    }
}
