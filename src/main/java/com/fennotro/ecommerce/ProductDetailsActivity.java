/*
 * Shows one product's details and lets the user pick a variant, change that variant's cart
 * quantity, toggle the wishlist and read reviews. onCreate binds the views and, when a ProductID
 * extra is present, starts three requests whose results come back through the listener methods:
 * onProductsLoaded fills the page from the first product, onReviewsLoaded shows up to three
 * reviews, and onCartItemUpdated shows the user's own review. The checked variant chip writes its
 * details id into productDetailsIdText, and the cart buttons read that id and productIdText back
 * when they send updates. Cart and wishlist results change the shared product object, and the
 * chips or icons are then redrawn from it.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;

import app.cart.CartUpdateTask;
import app.cart.HtmlImageGetter;
import app.cart.WishlistListener;
import app.cart.WishlistRequest;
import app.cart.CartUpdateListener;
import app.cart.ProductsListener;
import app.cart.ReviewsListener;
import app.cart.CartListener;
import shop.ProductQueryType;
import app.cart.ReviewItem;

import app.ui.ReviewDialog;

import app.text.UnitFormatter;
import app.util.OperatorUtils;

/**
 * Implements five listener interfaces so that each request started here reports its result back to
 * this same activity.
 */
public class ProductDetailsActivity extends AppCompatActivity implements ProductsListener, CartListener, WishlistListener, ReviewsListener, CartUpdateListener {

    public RoundRectView removeButton, addButton, addToCartButton, discountBadge, viewAllButton, editReviewButton;
    public LinearLayout previousAmountLayout, countLayout, reviewLayout, yourReviewLayout;
    public TextView previousAmountText, ratingText, discountText, countText;
    public ImageView productImage, addWishlistIcon, removeWishlistIcon;
    public RatingBar ratingBar, customerRatingBar;
    public ChipGroup variantGroup;
    /**
     * Set from the first loaded product in onProductsLoaded; the cart and wishlist callbacks and
     * updateWishlistIcons read and change it, so they rely on it having been set first.
     */
    public Product product;
    /**
     * productIdText, productDetailsIdText and ratingIdText hold ids that click handlers later read
     * back with FormInputHelper.getTrimmedText, so the text they hold is also request data.
     */
    public TextView productIdText, productNameText, amountText, previousRupeeText, descriptionText, brandNameText, productDetailsIdText, reviewText, ratingIdText;
    public LinearLayout reviewContainer;
    /**
     * Taken from the ProductID extra; stays empty when that extra is absent, and the view-all and
     * edit-review handlers then pass the empty string on.
     */
    public String productId = "";

    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // An empty result closes the screen; otherwise only the first product in the list is used.
        if (products.size() > 0) {
            product = products.get(0);

            productIdText.setText(product.getProduct_id());
            productNameText.setText(product.getProduct_name());
            // The brand is hidden when it is empty or is the literal text null.
            if (product.getBrand_name().equals("") || product.getBrand_name().equals("null")) {
                brandNameText.setVisibility(View.GONE);
            } else {
                brandNameText.setText(product.getBrand_name());
            }
            AppUtils.loadImageUrl(this, productImage, product.getImage());

            // An average rating that BigDecimal cannot parse counts as zero, and a zero rating
            // hides both the bar and its label.
            BigDecimal ratings;
            try {
                ratings = new BigDecimal(product.getAverage_rating());
            } catch (Exception e) {
                ratings = BigDecimal.ZERO;
            }
            if (ratings.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);
                ratingBar.setRating(ratings.floatValue());
                // stripTrailingZeros with toPlainString turns 4.50 into 4.5 and 4.00 into 4,
                // without exponent notation.
                ratingText.setText(ratings.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }

            // Must run after product is assigned above, since it reads the wishlist flag from it.
            updateWishlistIcons();

            HtmlImageGetter imageGetter = new HtmlImageGetter(this, descriptionText);
            Spanned spanned;
            // From API level N the compact mode flag is passed; older levels use the overload
            // without flags. In both, images in the description are resolved through the getter
            // bound to descriptionText.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
            } else {
                spanned = Html.fromHtml(product.getDescription(), imageGetter, null);
            }
            descriptionText.setText(spanned);

            // Index 0 checks the first variant, and that check fills the price, discount, details
            // id and cart controls; with no variants none of these are filled.
            showVariants(product.getDetails_list(), 0);

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is swapped for the counter at once, before the cart result
                    // arrives, and the request always asks for a quantity of 1.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    new CartUpdateTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.UPDATE_CART, FormInputHelper.getTrimmedText(productIdText), FormInputHelper.getTrimmedText(productDetailsIdText), "1", ProductDetailsActivity.this, true, CartUpdateTask.ADD_TO_CART_REQUEST).submit();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter text is taken as the current quantity; unreadable text counts as
                    // 0, so a press then asks for 1. The new total is sent, for example 3 becomes
                    // 4, and the counter itself changes only when onCartUpdated redraws the chips.
                    Integer count;
                    try {
                        count = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }
                    count++;
                    new CartUpdateTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.UPDATE_CART, FormInputHelper.getTrimmedText(productIdText), FormInputHelper.getTrimmedText(productDetailsIdText), count.toString(), ProductDetailsActivity.this, true, CartUpdateTask.ADD_TO_CART_REQUEST).submit();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer count;
                    try {
                        count = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }
                    // Only counts above 1 are lowered, so this button never sends 0 and at 1 a
                    // press does nothing; from 3 it sends 2 as a remove request.
                    if (count > 1) {
                        count--;
                        new CartUpdateTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.UPDATE_CART, FormInputHelper.getTrimmedText(productIdText), FormInputHelper.getTrimmedText(productDetailsIdText), count.toString(), ProductDetailsActivity.this, true, CartUpdateTask.REMOVE_FROM_CART_REQUEST).submit();
                    }
                }
            });

            addWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icons are not switched here; they change only when onWishlistChanged
                    // reports success.
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.UPDATE_WISHLIST, FormInputHelper.getTrimmedText(productIdText), ProductDetailsActivity.this, true, WishlistRequest.ADD_TO_WISHLIST).sendRequest();
                }
            });

            removeWishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.UPDATE_WISHLIST, FormInputHelper.getTrimmedText(productIdText), ProductDetailsActivity.this, true, WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest();
                }
            });

        } else {
            finish();
        }
    }

    /**
     * Rebuilds the chip group from scratch, one chip per variant labelled with its size and
     * formatted unit, and checks the chip whose index equals selectedChip. The listener is set
     * before setChecked so that checking fires it and fills the price, ids and cart controls; an
     * index outside the list leaves every chip unchecked.
     */
    public final void showVariants(ArrayList<ProductDetails> product_details, int selectedChip){
        variantGroup.removeAllViews();
        for (int i=0; i<product_details.size(); i++){
            Chip chip = (Chip) LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.variant_view, null);
            ProductDetails details = product_details.get(i);
            chip.setText(details.getSize() + " " + UnitFormatter.format(details.getUnit_name()));
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // This is the variant id that the add, remove and add-to-cart handlers
                        // send.
                        productDetailsIdText.setText(details.getProduct_details_id());

                        // A price or discount that cannot be parsed counts as zero.
                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(details.getUnit_price());
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        BigDecimal discount;
                        try {
                            discount = new BigDecimal(details.getDiscount());
                        } catch (Exception e) {
                            discount = BigDecimal.ZERO;
                        }

                        BigDecimal newAmount;
                        // compareTo returns 1 only for a discount above zero; a zero or negative
                        // discount takes the plain-price branch.
                        if (discount.compareTo(BigDecimal.ZERO) == 1) {
                            discountBadge.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);
                            OperatorUtils.setAmount(amount, previousAmountText);
                            discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");
                            // The price is amount minus amount times discount over 100, rounded
                            // half up to a whole number: 199 at 15 gives 199 - 29.85 = 169.15,
                            // shown as 169. Dividing by 100 always ends, so divide needs no
                            // rounding mode here.
                            newAmount = amount.subtract(discount.multiply(amount).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountBadge.setVisibility(View.GONE);
                            previousAmountLayout.setVisibility(View.GONE);
                            // The old price and discount texts are reset so a variant checked
                            // earlier leaves no values behind.
                            previousAmountText.setText("0");
                            discountText.setText("-0%");
                            // Without a discount the price keeps its decimals but loses trailing
                            // zeros, so 250.00 shows as 250.
                            newAmount = amount.stripTrailingZeros();
                        }

                        amountText.setText(newAmount.toPlainString());

                        Integer cartQuantity;
                        try{
                            // A missing or unreadable cart quantity counts as 0, which shows the
                            // add-to-cart button and resets the counter to 1.
                            cartQuantity = Integer.parseInt(details.getCart_quantity());
                        } catch (Exception e){
                            cartQuantity = 0;
                        }

                        if (cartQuantity > 0){
                            addToCartButton.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            countText.setText(cartQuantity.toString());
                        } else {
                            addToCartButton.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            countText.setText("1");
                        }
                    }
                }
            });
            if (i == selectedChip) {
                chip.setChecked(true);
            }
            variantGroup.addView(chip);
        }
    }

    /**
     * Shows one of the two wishlist icons from product.getInWishlist(); the add icon is made
     * INVISIBLE, keeping its space, while the remove icon is made GONE.
     */
    public final void updateWishlistIcons() {
        if (product.getInWishlist()) {
            addWishlistIcon.setVisibility(View.INVISIBLE);
            removeWishlistIcon.setVisibility(View.VISIBLE);
        } else {
            addWishlistIcon.setVisibility(View.VISIBLE);
            removeWishlistIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Failures and results for another product are ignored. The variant whose details id matches
     * gets the returned quantity, and the chips are redrawn with that variant checked, which
     * re-runs its listener and updates the counter; if no variant matches, nothing changes.
     */
    @Override
    public void onCartUpdated(Boolean isSuccess, String productID, String productDetailsID, String quantity) {
        if (isSuccess) {
            if (product.getProduct_id().equals(productID)) {
                ArrayList<ProductDetails> details_list = product.getDetails_list();
                for (int i=0; i<details_list.size(); i++) {
                    ProductDetails temp = details_list.get(i);
                    if (temp.getProduct_details_id().equals(productDetailsID)) {
                        temp.setCart_quantity(quantity);
                        details_list.set(i, temp);
                        product.setDetails_list(details_list);

                        showVariants(product.getDetails_list(), i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Any type other than ADD_TO_WISHLIST is taken as a removal; the flag is stored on product
     * before the icons are redrawn from it.
     */
    @Override
    public void onWishlistChanged(Boolean isSuccess, String productID, Integer type) {
        if (isSuccess) {
            if (product.getProduct_id().equals(productID)) {
                Boolean inWishlist = false;
                if (type == WishlistRequest.ADD_TO_WISHLIST) {
                    inWishlist = true;
                }
                product.setInWishlist(inWishlist);
                updateWishlistIcons();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addWishlistIcon = findViewById(R.id.ivAddWishlist);
        removeWishlistIcon = findViewById(R.id.ivRemoveWishlist);
        productNameText = findViewById(R.id.tvProductName);
        amountText = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupeeText = findViewById(R.id.tvPreviousRupee);
        previousAmountText = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        variantGroup = findViewById(R.id.chipGroup);
        removeButton = findViewById(R.id.removeView);
        addButton = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartButton = findViewById(R.id.addToCartView);
        descriptionText = findViewById(R.id.tvDescription);
        ratingText = findViewById(R.id.tvRating);
        brandNameText = findViewById(R.id.tvBrandName);
        productIdText = findViewById(R.id.tvProductID);
        productDetailsIdText = findViewById(R.id.tvProductDetailsID);
        discountBadge = findViewById(R.id.discountView);
        discountText = findViewById(R.id.tvDiscount);
        countText = findViewById(R.id.tvCount);
        reviewLayout = findViewById(R.id.reviewLayout);
        reviewContainer = findViewById(R.id.reviewView);
        viewAllButton = findViewById(R.id.viewAll);
        yourReviewLayout = findViewById(R.id.yourReviewView);
        editReviewButton = findViewById(R.id.editReview);
        customerRatingBar = findViewById(R.id.ratingBarCust);
        reviewText = findViewById(R.id.tvReview);
        ratingIdText = findViewById(R.id.tvRatingID);

        // Both parts of the old price are struck through, so it reads as the price before
        // discount.
        previousRupeeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        // Without a ProductID extra no request is started and the page stays unfilled.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            HashMap<String, String> productParams = new HashMap<>();
            // Every value in the map is passed through AppUtils.encryptAes before it is sent;
            // offset 0 asks for the first page.
            productParams.put("id", AppUtils.encryptAes(productId));
            productParams.put("type", AppUtils.encryptAes(ProductQueryType.ID.toString()));
            productParams.put("offset", AppUtils.encryptAes(String.valueOf(0)));
            ApiTask productTask = new ApiTask(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.GET_PRODUCTS, productParams, ProductDetailsActivity.this, true, 6);
            productTask.execute();

            HashMap<String, String> reviewParams = new HashMap<>();
            reviewParams.put("product_id", AppUtils.encryptAes(productId));
            reviewParams.put("offset", AppUtils.encryptAes("0"));
            u9_2 reviewsTask = new u9_2(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.GET_REVIEWS, reviewParams, ProductDetailsActivity.this, false, 5);
            reviewsTask.f();

            // Unlike the two requests above, this one is given the raw productId rather than a map
            // of encrypted fields; its result arrives in onCartItemUpdated.
            u9_2 ratingsTask = new u9_2(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.GET_CUSTOMER_REVIEW, productId, ProductDetailsActivity.this, true, 4);
            ratingsTask.f();
        }

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
                // Passes productId on to ReviewActivity, which reads the same ProductID extra.
                intent.putExtra("ProductID", productId);
                startActivity(intent);
            }
        });

        editReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is prefilled from the current view state: the rating bar value as a
                // string such as 4.0, the review text and the rating id filled in by
                // onCartItemUpdated.
                new ReviewDialog(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(customerRatingBar.getRating()), FormInputHelper.getTrimmedText(reviewText), productId, FormInputHelper.getTrimmedText(ratingIdText)).showReviewDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Shows at most three reviews: max becomes the smaller of 3 and the list size, so five reviews
     * give three rows and two give two. Rows are cleared and rebuilt on each call, and an empty
     * list hides the whole review section.
     */
    @Override
    public void onReviewsLoaded(ArrayList<ReviewItem> reviews) {
        if (reviews.size() > 0) {
            int max = 3;
            if (reviews.size() < max) {
                max = reviews.size();
            }

            reviewContainer.removeAllViews();
            for (int i=0; i<max; i++) {
                View view = LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.review_view, null);
                RatingBar rating = view.findViewById(R.id.ratingBar);
                TextView customer = view.findViewById(R.id.tvCustomerName);
                TextView review = view.findViewById(R.id.tvReview);
                TextView date = view.findViewById(R.id.tvReviewDate);
                View divider = view.findViewById(R.id.divider);

                ReviewItem item = reviews.get(i);
                customer.setText(item.customerName);
                review.setText(item.review);

                // A rating that cannot be parsed shows as zero stars.
                BigDecimal ratings;
                try {
                    ratings = new BigDecimal(item.rating);
                } catch (Exception e) {
                    ratings = BigDecimal.ZERO;
                }
                rating.setRating(ratings.floatValue());

                // The date is converted from year-month-day with time to day, short month name and
                // year; text that does not parse leaves the date blank.
                String reviewDate = "";
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = simpleDateFormat.parse(item.reviewDate);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    reviewDate = dateFormat.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                date.setText(reviewDate);

                // The last row gets no divider below it.
                if (i == max - 1) {
                    divider.setVisibility(View.GONE);
                }

                reviewContainer.addView(view);
            }
        } else {
            reviewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the user's own review: an empty ratingID hides that section; otherwise the id,
     * rating and text go into the views that the edit-review handler reads back. A rating that
     * cannot be parsed shows as zero.
     */
    @Override
    public void onCartItemUpdated(String ratingID, String rating, String review, String used) {
        if (ratingID.equals("")) {
            yourReviewLayout.setVisibility(View.GONE);
        } else {

            ratingIdText.setText(ratingID);

            BigDecimal ratings;
            try {
                ratings = new BigDecimal(rating);
            } catch (Exception e) {
                ratings = BigDecimal.ZERO;
            }
            customerRatingBar.setRating(ratings.floatValue());

            reviewText.setText(review);
        }
    }
}
