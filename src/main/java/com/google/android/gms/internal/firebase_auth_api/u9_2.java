/*
 * Sends one request per instance and routes its reply by type. f() builds the request map,
 * ApiRequest calls back onResponse, and the switch picks a handler that casts listener to that
 * type's interface. Types 8 to 10 share successReply for the status check, and 1 and 7 share
 * parseBanks. parseProducts and toNumber are static and need no instance. Any type not listed,
 * such as 2, still sends its request but ignores the reply. Failures while parsing or casting are
 * only logged, so a bad reply can leave the listener without any callback.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.edigital_pe.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cart.AddressListener;
import app.cart.CartUpdateListener;
import app.cart.ProductListAdapter;
import app.cart.ReviewItem;
import app.cart.ReviewsListener;
import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.BankItem;
import app.network.ListCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.paytm.PaytmTransactionListener;
import app.payment.upi.OrderListener;
import app.ui.handlers.EcommerceGridSizeListener;
import app.ui.handlers.TopProductsClickListener;
import bank.BankListListener;
import callback.MATMCredentialsListener;

/**
 * The app's typed request dispatcher that the obfuscator put under this package: it posts one
 * ApiRequest to the URL the caller gives and reads the reply by type, calling back the listener
 * interface of that type. The type table:
 * <ul>
 * <li>1 bank list, a bare array of {bank_id, name (or bank_name)}, to a ListCallback;</li>
 * <li>3 the default delivery address {first_name, last_name, mobile, address, village, taluka,
 * district, state, pincode} to an AddressListener ("1" means none);</li>
 * <li>4 the customer's own review of the product whose id is params (a String), {rating_id,
 * rating, review}, to a CartUpdateListener as (ratingId, rating, review, productId); "1" means
 * not reviewed and gives an empty rating id;</li>
 * <li>5 a page of reviews, a bare array of {customer_name, rating, review, review_date}, to a
 * ReviewsListener;</li>
 * <li>6 the top products {products: [...]} straight into EcommerceFragmentNew's grid;</li>
 * <li>7 bank list with IFSC, a bare array of {bank_id, bank_name (or name), ifsc}, to a
 * BankListListener;</li>
 * <li>8 Teldevik credentials {status, message, partner_id, api_key, merchant_code} to a
 * MATMCredentialsListener;</li>
 * <li>9 a Cashfree order {status, message, app_id, order_id, notify_url, token, stage} to an
 * OrderListener;</li>
 * <li>10 a Paytm order {status, message, order_id, mid, txn_token, callback_url, amount} to a
 * PaytmTransactionListener.</li>
 * </ul>
 * An error reply is dropped; a status other than SUCCESS shows the server's message.
 */
public class u9_2 implements ResponseListener2 {

    public final Context context;
    public final Activity activity;
    /**
     * Posted to as given for every type.
     */
    public final String url;
    /** The request map, or for type 4 the product id the review is asked for. */
    public final Object params;
    public final Object listener;
    /**
     * A null value counts as false in f(), so no dialog is shown.
     */
    public final Boolean showDialog;
    /**
     * Decides both how f() builds the request and which handler reads the reply.
     */
    public final int type;

    public u9_2(Context context, Activity activity, String url, Object params, Object listener, Boolean showDialog, int type) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showDialog = showDialog;
        this.type = type;
    }

    /** Sends the request; the reply arrives in onResponse. */
    @SuppressWarnings("unchecked")
    public void f() {
        HashMap<String, String> request;
        if (type == 4) {
            // Type 4 is given the bare product id, which goes out encrypted as product_id.
            request = new HashMap<>();
            // The cast throws a ClassCastException when type 4 is given anything but a String; f()
            // has no catch, so the exception reaches the caller.
            request.put("product_id", AppUtils.encryptAes((String) params));
        } else {
            // Other types treat params as the finished request map; null becomes an empty map, and
            // a non-HashMap throws at the cast.
            request = params == null ? new HashMap<>() : (HashMap<String, String>) params;
        }
        new ApiRequest(context, activity, url, request, this, showDialog != null && showDialog).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        try {
            switch (type) {
                // parseBanks catches its own errors, so the ListCallback always receives a list,
                // possibly an empty one.
                case 1:
                    ((ListCallback) listener).onResult(parseBanks(response, false));
                    break;
                case 3:
                    onAddress(response);
                    break;
                case 4:
                    onOwnReview(response);
                    break;
                case 5:
                    onReviews(response);
                    break;
                case 6:
                    onTopProducts(response);
                    break;
                case 7:
                    ((BankListListener) listener).onBankListLoaded(parseBanks(response, true));
                    break;
                case 8: {
                    // If partner_id, api_key or merchant_code is missing, the reply throws before
                    // the listener is called.
                    JSONObject reply = successReply(response);
                    if (reply != null) {
                        ((MATMCredentialsListener) listener).startTeldevikHost(reply.getString("partner_id"), reply.getString("api_key"), reply.getString("merchant_code"));
                    }
                    break;
                }
                case 9: {
                    JSONObject reply = successReply(response);
                    if (reply != null) {
                        ((OrderListener) listener).startPayment(reply.getString("app_id"), reply.getString("order_id"), reply.getString("notify_url"), reply.getString("token"), reply.getString("stage"));
                    }
                    break;
                }
                case 10: {
                    JSONObject reply = successReply(response);
                    if (reply != null) {
                        ((PaytmTransactionListener) listener).startPaytmPayment(reply.getString("order_id"), reply.getString("mid"), reply.getString("txn_token"), reply.getString("callback_url"), reply.optString("amount", ""));
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply object when its status is SUCCESS; otherwise its message is shown and null is
     * returned.
     */
    public JSONObject successReply(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        if (reply.getString("status").equals(RequestTypes.SUCCESS.toString())) {
            return reply;
        }
        // With no message in the reply, the app's own something_went_wrong text is shown. A reply
        // without status has already thrown above, so it shows no toast at all.
        AppUtils.showToast(context, MessageType.ERROR, reply.optString("message", context.getResources().getString(R.string.something_went_wrong)));
        return null;
    }

    /**
     * A bare array of banks. Entries read before a malformed one are kept; "1" or any other
     * non-array reply gives an empty list.
     */
    public ArrayList<BankItem> parseBanks(String response, boolean withIfsc) {
        ArrayList<BankItem> banks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                // BANK_LIST serves both forms, so either name key is read.
                String name = bank.has("bank_name") ? bank.getString("bank_name") : bank.getString("name");
                if (withIfsc) {
                    // ifsc becomes "" when absent, but bank_id and the name are required; the
                    // first entry missing one ends the loop.
                    banks.add(new BankItem(bank.getString("bank_id"), name, bank.optString("ifsc", "")));
                } else {
                    banks.add(new BankItem(bank.getString("bank_id"), name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banks;
    }

    /** The address is built the way DeliveryAddressList builds its default address. */
    public void onAddress(String response) throws Exception {
        // A bare "1" in place of the object means no default address is saved.
        if (response.equals("1")) {
            return;
        }
        // All nine keys must be present or no address is shown. The name joins first and last with
        // a space ("A" and "B" give "A B"), the street line is address plus ", " plus village, and
        // the id is fixed at "-1".
        JSONObject reply = new JSONObject(response);
        String name = reply.getString("first_name") + " " + reply.getString("last_name");
        Address address = new Address("-1", name, reply.getString("mobile"), reply.getString("address") + ", " + reply.getString("village"), reply.getString("taluka"), reply.getString("district"), reply.getString("state"), reply.getString("pincode"));
        ((AddressListener) listener).showAddress(address);
    }

    public void onOwnReview(String response) throws Exception {
        // params is cast to String here as well, so the product id handed back is the same one f()
        // sent.
        String productId = (String) params;
        // A bare "1" in place of the object means the customer has not reviewed the product.
        if (response.equals("1")) {
            ((CartUpdateListener) listener).onCartItemUpdated("", "", "", productId);
            return;
        }
        // A reply missing rating_id, rating or review throws, and the listener is not called.
        JSONObject reply = new JSONObject(response);
        ((CartUpdateListener) listener).onCartItemUpdated(reply.getString("rating_id"), reply.getString("rating"), reply.getString("review"), productId);
    }

    /** Reviews read before a malformed entry are still delivered. */
    public void onReviews(String response) {
        // The catch sits inside this method, so the ReviewsListener is always called, with an
        // empty list when the reply isn't an array.
        ArrayList<ReviewItem> reviews = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject review = array.getJSONObject(i);
                // All four keys are required; the first entry missing one stops the reading.
                reviews.add(new ReviewItem(review.getString("customer_name"), review.getString("rating"), review.getString("review"), review.getString("review_date")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ReviewsListener) listener).onReviewsLoaded(reviews);
    }

    /**
     * Fills the top products grid of the store home with at most four products, padding an odd
     * count with an empty cell so the two-column rows stay even; no product hides the section.
     * Nothing is touched once the fragment is detached.
     */
    public void onTopProducts(String response) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            // parseProducts throws on a single bad product, and the list then stays empty, so one
            // malformed entry hides the whole section.
            products = parseProducts(new JSONObject(response).getJSONArray("products"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EcommerceFragmentNew fragment = (EcommerceFragmentNew) listener;
        if (fragment.context == null) {
            return;
        }
        if (products.size() > 0) {
            int size;
            // The cell count: 1 product gives 2 cells (one empty), 2 gives 2, 3 gives 4 (one
            // empty), and 4 or more gives 4, while the list keeps every product.
            if (products.size() < 4) {
                if (products.size() % 2 != 0) {
                    products.add(null);
                }
                size = products.size();
            } else {
                size = 4;
            }
            ProductListAdapter adapter = new ProductListAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.topProductsGrid, R.layout.product_view_2, size, products);
            adapter.renderProducts();
            fragment.topProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridSizeListener(fragment));
            // View all receives the whole list, including the padding null when one was added.
            fragment.topProductsViewAllButton.setOnClickListener(new TopProductsClickListener(fragment, products));
        } else {
            fragment.topProductsLayout.setVisibility(View.GONE);
        }
        // Runs in both branches, so the loading placeholder always goes away, even when the
        // section is hidden.
        fragment.topProductsShimmer.setVisibility(View.GONE);
        fragment.topProductsGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Reads products as ApiTask does: a rating rounded to one decimal, sizes and cart quantities
     * without trailing zeros, and the variants under the reply's "varients" key.
     */
    public static ArrayList<Product> parseProducts(JSONArray array) throws Exception {
        ArrayList<Product> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Every value except "0" counts as in the wishlist, including an empty string.
            Boolean inWishlist = !item.getString("in_wishlist").equals("0");
            // "4.25" rounds to "4.3" and "4.0" becomes "4"; a rating that doesn't parse becomes
            // zero.
            String rating = toNumber(item.getString("rating")).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            ArrayList<ProductDetails> details = new ArrayList<>();
            // The variants are read under the key as the reply spells it; each variant needs all
            // seven keys it is read with.
            JSONArray variants = item.getJSONArray("varients");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject variant = variants.getJSONObject(j);
                // Trailing zeros are dropped and toPlainString avoids exponent form, so "500.00"
                // becomes "500" and "1000" stays "1000" rather than "1E+3".
                String size = toNumber(variant.getString("size")).stripTrailingZeros().toPlainString();
                String cartQuantity = toNumber(variant.getString("cart_quantity")).stripTrailingZeros().toPlainString();
                details.add(new ProductDetails(variant.getString("product_details_id"), size, variant.getString("measurement_unit"), variant.getString("unit_name"), variant.getString("unit_price"), variant.getString("discount"), cartQuantity));
            }
            // Every product key is required; a missing one throws, which discards the whole list,
            // not just this product.
            products.add(new Product(item.getString("product_id"), item.getString("product_name"), item.getString("description"), item.getString("brand_id"), item.getString("brand_name"), item.getString("image"), rating, inWishlist, details));
        }
        return products;
    }

    /** A value that does not parse counts as zero. */
    public static BigDecimal toNumber(String value) {
        try {
            // Accepts plain and exponent forms such as "1.5" or "2E3"; text, an empty string or
            // null all fall to the catch and become zero.
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
