/*
 * Loads the cart from the CART_LIST endpoint, draws one row per item with its discounted unit
 * amount and quantity controls, sums a total, and hands off to billing. loadCart shows the shimmer
 * and sends the request. onResponse parses the JSON array into cartItems, inflates the rows, then
 * totals them by reading the numbers back from each row's views. onCartUpdated reloads the whole
 * list when asked. Checkout passes cartItems and the shown total to BillingInformation under
 * request code 1111, and onActivityResult shows the order-placed dialog when that screen returns
 * OK.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.FormInputHelper;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.text.UnitFormatter;
import app.ui.CartDecrementListener;
import app.ui.CartIncrementListener;
import app.ui.CartProductDetailsListener;
import app.ui.ProductDetailsOpenListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.cart.CartListener;
import shop.ViewTagger;
import app.util.OperatorUtils;

public class CartActivity extends AppCompatActivity implements ResponseListener2, CartListener, ViewTagger {

    public LinearLayout cartItemsLayout;
    public TextView totalAmountView;
    public RoundRectView checkoutView;
    public ShimmerFrameLayout cartShimmerView;
    public RelativeLayout emptyCartView;
    /**
     * Rebuilt on every successful load and sent as-is to billing, so it always mirrors the last
     * parsed reply rather than any later count changes made in the rows.
     */
    public ArrayList<Cart> cartItems = new ArrayList<>();
    public ScrollView cartScrollView;

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is hidden on both success and error, so a failed request leaves whatever
        // rows were drawn before.
        cartShimmerView.setVisibility(View.GONE);
        cartItemsLayout.setVisibility(View.VISIBLE);
        if (!isError) {
            // A fresh list per reply keeps items from an earlier load from piling up.
            cartItems = new ArrayList<>();
            try {
                // One catch covers the whole loop, so a malformed entry stops parsing there and
                // only the items read before it are shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String CartProductDetailsID = jsonObject.getString("product_details_id");
                    String Quantity = jsonObject.getString("quantity");
                    String ProductID = jsonObject.getString("product_id");
                    String ProductName = jsonObject.getString("product_name");
                    String ProductImage = jsonObject.getString("image");
                    String Size = jsonObject.getString("size");
                    String MeasurementUnitID = jsonObject.getString("measurement_unit");
                    String UnitName = jsonObject.getString("unit_name");
                    String UnitPrice = jsonObject.getString("unit_price");
                    String Discount = jsonObject.getString("discount");
                    String IGST = jsonObject.getString("igst_rate");
                    String CGST = jsonObject.getString("cgst_rate");
                    String SGST = jsonObject.getString("sgst_rate");

                    BigDecimal size;
                    try {
                        size = new BigDecimal(Size);
                    } catch (Exception e) {
                        size = BigDecimal.ZERO;
                    }
                    // Normalises the size for display: "2.500" becomes "2.5", "500" stays "500",
                    // and unparseable text becomes "0".
                    Size = size.stripTrailingZeros().toPlainString();

                    Cart cart = new Cart(CartProductDetailsID, Quantity, ProductID, ProductName, ProductImage, Size, MeasurementUnitID, UnitName, UnitPrice, Discount, IGST, CGST, SGST);
                    cartItems.add(cart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Cart> carts = cartItems;
            cartItemsLayout.removeAllViews();
            for(int i = 0; i < carts.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.cart_view, null);
                ImageView ivRemoveProduct = (ImageView) view.findViewById(R.id.ivRemoveProduct);
                ImageView ivProductImage = (ImageView) view.findViewById(R.id.ivProductImage);
                TextView tvProductName = (TextView) view.findViewById(R.id.tvProductName);
                TextView tvProductVariant = (TextView) view.findViewById(R.id.tvProductVariant);
                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                TextView tvQuantity = (TextView) view.findViewById(R.id.tvQuantity);
                ImageView ivRemove = (ImageView) view.findViewById(R.id.ivRemove);
                TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
                ImageView ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
                View divider = view.findViewById(R.id.divider);
                // The two ID views carry this row's product and detail IDs into the click
                // listeners below, so each listener works on its own row.
                TextView tvProductDetailsID = (TextView) view.findViewById(R.id.tvProductDetailsID);
                TextView tvProductID = (TextView) view.findViewById(R.id.tvProductID);

                Cart cartItem = carts.get(i);
                tvProductID.setText(cartItem.getProduct_id());
                tvProductDetailsID.setText(cartItem.getProduct_details_id());

                AppUtils.loadImageUrl(this, ivProductImage, cartItem.getImage());
                tvProductName.setText(cartItem.getProduct_name());
                tvProductVariant.setText(cartItem.getSize() + " " + UnitFormatter.formatUnit(cartItem.getUnit_name()));

                BigDecimal unitPrice;
                try {
                    unitPrice = new BigDecimal(cartItem.getUnit_price());
                } catch(Exception e) {
                    unitPrice = BigDecimal.ZERO;
                }

                BigDecimal discount;
                try {
                    discount = new BigDecimal(cartItem.getDiscount());
                } catch(Exception e) {
                    discount = BigDecimal.ZERO;
                }

                // Discount is a percentage of the unit price
                BigDecimal amount;
                // A positive discount is taken as a percent and the result is rounded to a whole
                // number, e.g. price 250 with discount 10 gives 250 − 25 = 225, and price 199.99
                // with discount 15 gives 169.9915, shown as 170.
                if(discount.compareTo(BigDecimal.ZERO) == 1) {
                    amount = unitPrice;
                    amount = amount.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100)));
                    amount = amount.setScale(0, RoundingMode.HALF_UP);
                } else {
                    // With no discount, only the trailing zeros are dropped: "120.00" is shown as
                    // "120".
                    amount = unitPrice.stripTrailingZeros();
                }
                tvAmount.setText(amount.toPlainString());

                Integer quantity;
                try {
                    // intValue truncates, so "2.0" gives 2; unparseable text gives 0.
                    quantity = new BigDecimal(cartItem.getQuantity()).intValue();
                } catch(Exception e) {
                    quantity = 0;
                }
                // The count view is what the increment and decrement listeners are handed, and the
                // total loop below reads it back.
                tvCount.setText(quantity.toString());
                tvQuantity.setText(quantity.toString());

                ivAdd.setOnClickListener(new CartIncrementListener(this, tvCount, tvProductID, tvProductDetailsID));
                ivRemove.setOnClickListener(new CartDecrementListener(this, tvCount, tvProductID, tvProductDetailsID));
                ivRemoveProduct.setOnClickListener(new CartProductDetailsListener(this, tvProductDetailsID));
                view.setOnClickListener(new ProductDetailsOpenListener(this, tvProductID));

                // The last row has no divider under it.
                if(i == carts.size() - 1) {
                    divider.setVisibility(View.GONE);
                }

                cartItemsLayout.addView(view);
            }

            BigDecimal total = BigDecimal.ZERO;
            // The total is taken from the texts just shown, each row's rounded amount times its
            // count, e.g. rows 225 × 2 and 120 × 1 give 570. Any text that fails to parse counts
            // as zero.
            for(int i = 0; i < cartItemsLayout.getChildCount(); i++) {
                View view = cartItemsLayout.getChildAt(i);
                TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);

                BigDecimal quantity;
                try {
                    quantity = new BigDecimal(tvCount.getText().toString().trim());
                } catch(Exception e) {
                    quantity = BigDecimal.ZERO;
                }


                BigDecimal unitPrice;
                try {
                    unitPrice = new BigDecimal(tvAmount.getText().toString().trim());
                } catch(Exception e) {
                    unitPrice = BigDecimal.ZERO;
                }

                total = total.add(unitPrice.multiply(quantity));
            }
            OperatorUtils.setAmount(total, totalAmountView);

            // Only an empty result switches to the empty-cart view. Nothing here switches back to
            // the scroll view.
            if (cartItemsLayout.getChildCount() == 0) {
                cartScrollView.setVisibility(View.GONE);
                emptyCartView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 matches the request code used when checkout opens BillingInformation.
        if(requestCode == 1111 && resultCode == RESULT_OK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can't be dismissed by tapping outside or pressing back, so its button is
            // the only way out of it.
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.order_placed_dialog, null);
            Button btnViewOrders = (Button) v.findViewById(R.id.btnViewOrders);
            builder.setView(v);
            AlertDialog alertDialog = builder.create();
            // The transparent window background lets the inflated layout's own shape show instead
            // of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            btnViewOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(CartActivity.this, OrdersActivity.class));
                    // Finishing the cart means back from the orders screen does not return to a
                    // cart whose order was just placed.
                    finish();
                }
            });
        }
    }

    /**
     * The views must already be bound, since the shimmer is toggled here and onResponse later
     * fills cartItemsLayout.
     */
    public final void loadCart() {
        cartShimmerView.setVisibility(View.VISIBLE);
        cartItemsLayout.setVisibility(View.GONE);

        HashMap<String, String> request = new HashMap<>();
        // The request map is empty, and this activity is both the context and the response
        // listener.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.CART_LIST, request, this, false);
        apiRequest.execute();
    }

    @Override
    public void onCartUpdated(Boolean isLoad, String userID, String cartCount, String totalAmount) {
        // Only the flag matters here. The user ID, count and amount arguments are ignored, and a
        // reload redraws every row from the server.
        if(isLoad) {
            loadCart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setTitle(R.string.my_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        cartItemsLayout = (LinearLayout) findViewById(R.id.llCart);
        totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
        checkoutView = (RoundRectView) findViewById(R.id.checkoutView);
        cartShimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_cart_view);
        cartScrollView = (ScrollView) findViewById(R.id.scrollView);
        emptyCartView = (RelativeLayout) findViewById(R.id.empty_view);

        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The total is parsed from the shown text. Text that does not parse as a plain
                // number counts as zero, and checkout then does nothing.
                BigDecimal totalAmount;
                try {
                    totalAmount = new BigDecimal(totalAmountView.getText().toString().trim());
                } catch (Exception e) {
                    totalAmount = BigDecimal.ZERO;
                }

                // Checkout opens only for a total above zero, so an empty or zero-valued cart
                // stays here.
                if(totalAmount.compareTo(BigDecimal.ZERO) == 1) {
                    Intent i = new Intent(CartActivity.this, BillingInformation.class);
                    i.putExtra("CartList", cartItems);
                    FormInputHelper.putTextExtra(totalAmountView, i, "CartTotal");
                    startActivityForResult(i, 1111);
                }
            }
        });

        // The first load runs after every view field is set, because onResponse and the checkout
        // handler use them.
        loadCart();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
