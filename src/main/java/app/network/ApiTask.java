/*
 * Runs one server request and routes its reply by the numeric type fixed at construction. execute,
 * which start and send also reach, builds an ApiRequest from the stored fields with this task as
 * its response listener, and the request is the same for every type. When the reply reaches
 * onResponse, the same type decides how the JSON or plain text is parsed and which interface the
 * untyped listener field is cast to. Types 3 to 6 go on to handleProducts, which switches on the
 * type again. There it either hands a product or category list to a listener or renders products
 * straight into the e-commerce fragment. Parse failures are printed and swallowed, and an error
 * reply produces no callback at all.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.cart.CategoriesListener;
import app.cart.OrdersListener;
import app.cart.ProductListAdapter;
import app.cart.ProductListener;
import app.cart.ProductsListener;
import app.payment.upi.OrderIdListener;
import app.listener.TokenListener;
import app.ui.handlers.EcommerceGridSizeAListener;
import app.ui.handlers.FeaturedProductsClickListener;
import app.ui.handlers.WeeklyBestSellersClickListener;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.payumoney.GetPaymentParamsListener;
import com.fennotro.ui.EcommerceFragmentNew;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiTask implements ResponseListener2 {
    /**
     * Passed to ApiRequest and used again for toasts and string resources when the reply is
     * handled, so it must still be usable when the reply arrives.
     */
    public Context context;
    public Activity activity;
    public String url;
    /**
     * Raw map handed unchanged to ApiRequest; nothing in this class reads or changes it.
     */
    public HashMap params;
    /**
     * Cast when the reply arrives to whatever the type needs: 1 RetailerDetailsListener, 2
     * OrdersListener, 3 and 5 EcommerceFragmentNew, 4 CategoriesListener, 6 ProductsListener, 7
     * TokenListener, 8 GetPaymentParamsListener, and OrderIdListener for any other type. For types
     * 1, 7, 8 and the default, a wrong listener is swallowed by the same catch as the parse
     * errors. For types 2 to 6 the ClassCastException escapes onResponse.
     */
    public Object listener;
    /**
     * Set once from Type_Sender_Id, and both onResponse and handleProducts switch on it, so one
     * task handles exactly one reply shape. Types 1 to 8 have their own branches, and anything
     * else, such as 0 or 9, takes the order-id default.
     */
    public final int type;
    public Boolean showDialog;

    /**
     * Only stores its arguments; no request is made until execute, start or send is called.
     */
    public ApiTask(Context context, Activity activity, String url, HashMap params, Object listener, Boolean showDialog, int Type_Sender_Id ) {
        this.type=Type_Sender_Id;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * Each case, default included, builds the same ApiRequest, so the type changes nothing about
     * the request and matters only when the reply is routed. This task is passed as the
     * ResponseListener2, and its onResponse below handles the reply.
     */
    public void execute() {
        switch (type){
            case 1:
                ApiRequest apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 2:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 3:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 4:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 5:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 6:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 7:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            case 8:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
            default:
                apiRequest=new ApiRequest(context, activity, url, params, this, showDialog);
                apiRequest.execute();
                break;
        }
    }

    /** The same request under the other names callers start it by. */
    public void start() {
        execute();
    }

    /**
     * Every entry point calls execute with no guard, so calling start and then send on one task
     * issues two requests.
     */
    public void send() {
        execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Every branch checks isError first and does nothing on an error, so a failed request
        // gives the listener no callback and shows no toast from here.
        switch (type){
            case 1:
                if (!isError) {
                    try {
                        // Type 1 expects a JSON object. Android's getString turns a numeric status
                        // of 1 into "1". message is read before status is checked, so even a
                        // status "1" reply that has no message throws into the catch.
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // Only status "1" reads data. It then needs customer_id, first_name,
                        // last_name, customer_display_id, business_name and photo_file, and if any
                        // one is missing the callback is skipped.
                        if (status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String customerId = data.getString("customer_id");
                            // Joins the two parts with one space, so an empty last_name leaves a
                            // trailing space in the name.
                            String name = data.getString("first_name") + " " + data.getString("last_name");
                            String id = data.getString("customer_display_id");
                            String businessName = data.getString("business_name");
                            String photoFile = data.getString("photo_file");

                            ((RetailerDetailsListener) listener).onRetailerDetailsReceived(customerId, name, id, businessName, photoFile);
                        } else
                            AppUtils.showToast(context, MessageType.ERROR, message);
                    } catch (Exception e) {
                        // Bad JSON, a missing key or a listener that is not a
                        // RetailerDetailsListener all end here: the trace is printed and the
                        // screen gets neither data nor a toast.
                        e.printStackTrace();
                    }
                }
                break;


            case 2:
                if (!isError) {
                    // Type 2 reads the reply as plain text, not JSON. CANCEL_ORDER and
                    // CANCEL_FAILED print as "1" and "2", so the body must be exactly "1", "2" or
                    // "3". Any other text, including a digit with surrounding whitespace, leaves
                    // the listener without a callback.
                    if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                        AppUtils.showToast(context, MessageType.SUCCESS, context.getResources().getString(R.string.order_cancelled_successfully));
                        ((OrdersListener) listener).onOrderCancelled(true);
                    } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                        AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.failed_to_cancel_order));
                        ((OrdersListener) listener).onOrderCancelled(false);
                    } else if (response.equals("3")) {
                        AppUtils.showToast(context, MessageType.ERROR, context.getResources().getString(R.string.your_wallet_balance_is_low));
                        ((OrdersListener) listener).onOrderCancelled(false);
                    }
                }
                break;
            // Types 3 to 6 all go to handleProducts, which switches on the type again; 6 has no
            // case of its own there and lands in its default.
            case 3:
                if (!isError) {
                    handleProducts(response);
                }
                break;
            case 4:
                if (!isError) {
                    handleProducts(response);
                }

                break;
            case 5:
                if (!isError) {
                    handleProducts(response);

                }
                break;
            case 6:
                if (!isError) {
                    handleProducts(response);
                }
                break;
            case 7:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Type 7: a status of "1" hands the token string to a TokenListener. Any
                        // other status shows the reply's message, which must then be present, or
                        // the catch swallows the failure silently.
                        if (status.equals("1")) {
                            String token = jsonObject.getString("token");
                            ((TokenListener) listener).onTokenReceived(token);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(context, MessageType.ERROR, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 8:
                if (!isError) {
                    try {
                        // Type 8 reads key, env, txn_id, success, hash, product_info and salt from
                        // the top level, and mobile, first_name and email from a nested customer
                        // object. Any one missing aborts the whole callback.
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String key = jsonObject.getString("key");
                            // Only the exact text "test" counts as test mode, because the listener
                            // receives !environment.equals("test"). For example, "TEST" or "live"
                            // both give true.
                            String environment = jsonObject.getString("env");
                            String txnid = jsonObject.getString("txn_id");
                            // This one success string fills two adjacent argument positions of
                            // onPaymentParamsListener.
                            String success = jsonObject.getString("success");
                            String hashKey = jsonObject.getString("hash");
                            JSONObject customer = jsonObject.getJSONObject("customer");
                            String mobile = customer.getString("mobile");
                            String name = customer.getString("first_name");
                            String email = customer.getString("email");
                            String productInfo = jsonObject.getString("product_info");
                            String salt = jsonObject.getString("salt");
                            ((GetPaymentParamsListener) listener).onPaymentParamsListener(key, !environment.equals("test"), txnid, success, success, hashKey, mobile, name, email, productInfo, salt);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(context, MessageType.ERROR, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Covers every type outside 1 to 8: a status "1" reply passes r_order_id to an
            // OrderIdListener, and any other status shows the message as an error toast.
            default:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String rOrderId = jsonObject.getString("r_order_id");
                            ((OrderIdListener) listener).onOrderIdReceived(rOrderId);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(context, MessageType.ERROR, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Called from onResponse only for types 3 to 6 after a non-error reply. Types 3 and 5 expect
     * an object holding a products array, while type 4 and the default (type 6) expect a bare
     * top-level array.
     */
    public void handleProducts(String response) {
        switch (type){
            case 3: {
                // The list is created outside the try, so a failure partway through keeps the
                // products parsed so far and still renders them. A failure on the first product
                // leaves the list empty, which hides the section.
                ArrayList<Product> productArrayList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                        String productId = innerJsonObject.getString("product_id");
                        String productName = innerJsonObject.getString("product_name");
                        String description = innerJsonObject.getString("description");
                        String brandId = innerJsonObject.getString("brand_id");
                        String brandName = innerJsonObject.getString("brand_name");
                        String image = innerJsonObject.getString("image");
                        // Any in_wishlist value other than exactly "0" counts as wishlisted, so
                        // "1", "false" and "" all give true.
                        Boolean isInWishlist = !innerJsonObject.getString("in_wishlist").equals("0");
                        String productOverallRating = innerJsonObject.getString("rating");
                        // A rating that is not a decimal number, such as empty text, becomes zero
                        // instead of dropping the product.
                        BigDecimal productRating;
                        try {
                            productRating = new BigDecimal(productOverallRating);
                        } catch (Exception e) {
                            productRating = BigDecimal.ZERO;
                        }
                        // Rounds to one decimal place half-up and then drops trailing zeros. For
                        // example, "4.25" gives "4.3", and "3.96" rounds to 4.0 and prints as "4".
                        productOverallRating = productRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();
                        // Variants are read under the key "varients"; a product without that key
                        // throws and stops parsing of every product after it.
                        JSONArray innerVariantsJsonArray = innerJsonObject.getJSONArray("varients");
                        for (int j = 0; j < innerVariantsJsonArray.length(); j++) {
                            JSONObject innerVariantJsonObject = innerVariantsJsonArray.getJSONObject(j);
                            String productSpecificationId = innerVariantJsonObject.getString("product_details_id");
                            String size = innerVariantJsonObject.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(size);
                            } catch (Exception e) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            // stripTrailingZeros can produce exponent form, so "500.00" becomes
                            // 5E+2, which toPlainString prints back as "500".
                            size = sizeValue.stripTrailingZeros().toPlainString();
                            String measurementUnit = innerVariantJsonObject.getString("measurement_unit");
                            String unitName = innerVariantJsonObject.getString("unit_name");
                            String unitPrice = innerVariantJsonObject.getString("unit_price");
                            String discount = innerVariantJsonObject.getString("discount");
                            String cartQuantity = innerVariantJsonObject.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantity);
                            } catch (Exception e) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            // Cart quantity is normalised the same way, so "2.0" becomes "2",
                            // while unit_price and discount stay exactly as sent.
                            cartQuantity = cartQuantityValue.stripTrailingZeros().toPlainString();
                            productDetailsArrayList.add(new ProductDetails(productSpecificationId, size, measurementUnit, unitName, unitPrice, discount, cartQuantity));
                        }
                        productArrayList.add(new Product(productId, productName, description, brandId, brandName, image, productOverallRating, isInWishlist, productDetailsArrayList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Type 3 needs the listener to be both an app.cart.Marker and an
                // EcommerceFragmentNew. The cast runs outside the try, so a wrong listener throws
                // out of onResponse.
                EcommerceFragmentNew e = ((EcommerceFragmentNew) (app.cart.Marker) listener);
                // All view work is skipped while the fragment's context field is null, since
                // requireContext, requireActivity and the fragment's views are used below.
                if (e.context != null) {
                    if (productArrayList.size() > 0) {
                        // Renders at most four best sellers, so 7 products give size 4 and 3 give
                        // 3. The view-all listener still receives the full list.
                        int size = (productArrayList.size() < 4 ? productArrayList.size() : 4);
                        ProductListAdapter productListAdapter = new ProductListAdapter(e.requireContext(), e.requireActivity(), e.bestSellersContainer, R.layout.product_view_3, size, productArrayList);
                        productListAdapter.renderProducts();
                        e.bestSellersViewAllButton.setOnClickListener(new WeeklyBestSellersClickListener(e, productArrayList));
                    } else
                        e.bestSellersLayout.setVisibility(View.GONE);

                    // Runs whether or not products arrived, so the loading shimmer ends once a
                    // reply is handled with a context present.
                    e.bestSellersShimmer.setVisibility(View.GONE);
                    e.bestSellersContainer.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Categories arrive as a bare array of objects with category_id, category_name and
            // category_img. The listener is called even after a parse failure, with an empty or
            // partial list.
            case 4:
                ArrayList<Category> categoryArrayList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String categoryId = jsonObject.getString("category_id");
                        String categoryName = jsonObject.getString("category_name");
                        String categoryImg = jsonObject.getString("category_img");
                        categoryArrayList.add(new Category(categoryId, categoryName, categoryImg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CategoriesListener) listener).onCategoriesLoaded(categoryArrayList);
                break;
            case 5: {
                ArrayList<Product> productArrayList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("products");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                        String productId = innerJsonObject.getString("product_id");
                        String productName = innerJsonObject.getString("product_name");
                        String description = innerJsonObject.getString("description");
                        String brandId = innerJsonObject.getString("brand_id");
                        String brandName = innerJsonObject.getString("brand_name");
                        String image = innerJsonObject.getString("image");
                        Boolean isInWishlist = !innerJsonObject.getString("in_wishlist").equals("0");
                        String productOverallRating = innerJsonObject.getString("rating");
                        BigDecimal productRating;
                        try {
                            productRating = new BigDecimal(productOverallRating);
                        } catch (Exception e) {
                            productRating = BigDecimal.ZERO;
                        }
                        productOverallRating = productRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();
                        JSONArray innerVariantsJsonArray = innerJsonObject.getJSONArray("varients");
                        for (int j = 0; j < innerVariantsJsonArray.length(); j++) {
                            JSONObject innerVariantJsonObject = innerVariantsJsonArray.getJSONObject(j);
                            String productSpecificationId = innerVariantJsonObject.getString("product_details_id");
                            String size = innerVariantJsonObject.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(size);
                            } catch (Exception e) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            size = sizeValue.stripTrailingZeros().toPlainString();
                            String measurementUnit = innerVariantJsonObject.getString("measurement_unit");
                            String unitName = innerVariantJsonObject.getString("unit_name");
                            String unitPrice = innerVariantJsonObject.getString("unit_price");
                            String discount = innerVariantJsonObject.getString("discount");
                            String cartQuantity = innerVariantJsonObject.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantity);
                            } catch (Exception e) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            cartQuantity = cartQuantityValue.stripTrailingZeros().toPlainString();
                            productDetailsArrayList.add(new ProductDetails(productSpecificationId, size, measurementUnit, unitName, unitPrice, discount, cartQuantity));
                        }
                        productArrayList.add(new Product(productId, productName, description, brandId, brandName, image, productOverallRating, isInWishlist, productDetailsArrayList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same fragment requirement as type 3, reached through a ProductListener cast that
                // also throws outside the try.
                EcommerceFragmentNew e = ((EcommerceFragmentNew) (ProductListener) listener);
                if (e.context != null) {
                    if (productArrayList.size() > 0) {
                        int size;
                        // Under four products, an odd count is padded with null to an even count:
                        // 3 gives 4, 1 gives 2, and 2 stays 2. Four or more products always render
                        // exactly four.
                        if (productArrayList.size() < 4) {
                            size = productArrayList.size();
                            // Pad with empty slots so the grid rows stay even
                            if (size % 2 != 0) {
                                // size is odd here, so remaining is 1. The null goes into the same
                                // list later given to the adapter and to the view-all listener, so
                                // both receive the placeholder.
                                int remaining = 2 - size % 2;
                                for (int i = 0; i < remaining; i++)
                                    productArrayList.add(null);
                                // Recomputed from the padded list, so 3 real products plus one
                                // null give 4.
                                size = productArrayList.size();
                            }
                        } else
                            size = 4;
                        // Renders size entries of the possibly padded list into the featured grid
                        // with layout product_view_2.
                        ProductListAdapter productListAdapter = new ProductListAdapter(e.requireContext(), e.requireActivity(), e.featuredProductsGrid, R.layout.product_view_2, size, productArrayList);
                        productListAdapter.renderProducts();
                        // A new global-layout listener is added every time a non-empty reply is
                        // handled; it is not removed here.
                        e.featuredProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridSizeAListener(e));
                        e.featuredProductsViewAllButton.setOnClickListener(new FeaturedProductsClickListener(e, productArrayList));
                    } else
                        e.featuredProductsLayout.setVisibility(View.GONE);

                    // As with best sellers, the shimmer ends and the grid shows whether or not
                    // products arrived.
                    e.featuredProductsShimmer.setVisibility(View.GONE);
                    e.featuredProductsGrid.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Reached by type 6. It parses a bare array of products and hands it to a
            // ProductsListener even when the list is empty or cut short by a parse error.
            default: {
                ArrayList<Product> products = new ArrayList<>();
                try {
                    // There is no wrapping object here, so a reply shaped like those of types 3
                    // and 5 fails to parse and an empty list is delivered.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String productId = jsonObject.getString("product_id");
                        String productName = jsonObject.getString("product_name");
                        String description = jsonObject.getString("description");
                        String brandId = jsonObject.getString("brand_id");
                        String brandName = jsonObject.getString("brand_name");
                        String image = jsonObject.getString("image");
                        Boolean isInWishlist = !jsonObject.getString("in_wishlist").equals("0");
                        String productOverallRating = jsonObject.getString("rating");
                        BigDecimal productRating;
                        try {
                            productRating = new BigDecimal(productOverallRating);
                        } catch (Exception e) {
                            productRating = BigDecimal.ZERO;
                        }
                        productOverallRating = productRating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                        ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();
                        JSONArray innerVariantsJsonArray = jsonObject.getJSONArray("varients");
                        for (int j = 0; j < innerVariantsJsonArray.length(); j++) {
                            JSONObject innerVariantJsonObject = innerVariantsJsonArray.getJSONObject(j);
                            String productSpecificationId = innerVariantJsonObject.getString("product_details_id");
                            String size = innerVariantJsonObject.getString("size");
                            BigDecimal sizeValue;
                            try {
                                sizeValue = new BigDecimal(size);
                            } catch (Exception e) {
                                sizeValue = BigDecimal.ZERO;
                            }
                            size = sizeValue.stripTrailingZeros().toPlainString();
                            String measurementUnit = innerVariantJsonObject.getString("measurement_unit");
                            String unitName = innerVariantJsonObject.getString("unit_name");
                            String unitPrice = innerVariantJsonObject.getString("unit_price");
                            String discount = innerVariantJsonObject.getString("discount");
                            String cartQuantity = innerVariantJsonObject.getString("cart_quantity");
                            BigDecimal cartQuantityValue;
                            try {
                                cartQuantityValue = new BigDecimal(cartQuantity);
                            } catch (Exception e) {
                                cartQuantityValue = BigDecimal.ZERO;
                            }
                            cartQuantity = cartQuantityValue.stripTrailingZeros().toPlainString();
                            productDetailsArrayList.add(new ProductDetails(productSpecificationId, size, measurementUnit, unitName, unitPrice, discount, cartQuantity));
                        }
                        products.add(new Product(productId, productName, description, brandId, brandName, image, productOverallRating, isInWishlist, productDetailsArrayList));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((ProductsListener) listener).onProductsLoaded(products);
                break;
            }
        }
    }
}
