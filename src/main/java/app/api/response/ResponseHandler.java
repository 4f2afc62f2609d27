/*
 * Sends one API request and handles its reply, with the integer kind fixed at construction
 * choosing both how the request is built and how the reply is read. send starts an ApiRequest with
 * this object as its ResponseListener2, and onResponse, that interface's method, handles the
 * reply: it ignores replies flagged as errors, parses some kinds inline and passes kinds 3, 5, 6
 * and 7 to parseResponse. The six untyped fields are shared by send and the reply handlers and are
 * cast to whatever each kind expects, so callers must supply matching types for the kind they
 * pick. Each parsed result ends up at the listener field, cast to the interface that kind needs.
 */
package app.api.response;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.cart.CartListener;
import app.cart.ProductListener;
import app.cart.QuantityListener;
import app.cart.SubCategoriesListener;
import app.dmt.ApiResultListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.OnFormSubmitListener;
import app.network.QRCollectionListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.payment.upi.PaymentOrderListener;
import app.payment.upi.PinResultListener;
import app.text.UnitFormatter;
import app.ui.handlers.CountdownFinishListener;
import app.ui.handlers.PopupMenuShowListener;
import app.ui.handlers.ProductDetailsClickListener;
import app.ui.handlers.ProductSizeMenuItemListener;
import app.listener.VpaListener;

import com.fennotro.FormInputHelper;
import com.fennotro.data.QRCollection;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler implements ResponseListener2 {

    /**
     * Chooses the branch in send, onResponse and parseResponse; a kind without its own case falls
     * to each switch's default.
     */
    public final int kind;

    public Object context;
    public Object activity;
    /**
     * The URL argument handed to ApiRequest for most kinds; for kind 6 it is instead the type text
     * that send encrypts into the request body.
     */
    public Object requestKey;
    /**
     * A HashMap of request fields for most kinds; for kind 6 a String user code that send encrypts
     * as the id field.
     */
    public Object params;
    /**
     * Cast per kind: OnFormSubmitListener (2), QRCollectionReport (3), CartActivity (4),
     * EcommerceFragmentNew (5), QuantityListener (6), SubCategoriesListener (7), ApiResultListener
     * (9), VpaListener (11), PaymentOrderListener (12), and PinResultListener for any other kind.
     */
    public Object listener;
    public Object cacheFlag;

    /**
     * Stores every argument untyped; nothing is checked until send or a reply handler casts it, so
     * a wrong type only fails at that point with ClassCastException.
     */
    public ResponseHandler(Object context, Object activity, Object requestKey, Object params, Object listener, Object cacheFlag, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.requestKey = requestKey;
        this.params = params;
        this.listener = listener;
        this.cacheFlag = cacheFlag;
    }

    /**
     * Parses the reply for kinds 3, 5 and 6 and, through the default branch, for kind 7, then
     * hands the result to the listener; parse failures are only printed, and the listener still
     * receives whatever was built before the failure.
     */
    public void parseResponse(String responseString) {
        int type = this.kind;

        switch (type) {
            case 3:
                // => QRCollectionReport
                ArrayList<QRCollection> qrCollection = new ArrayList<>();
                try {
                    // Expects a JSON array of collection records; a record missing any key throws
                    // and ends the loop, so earlier records are kept and still reach the report
                    // below, and later ones are dropped.
                    JSONArray response = new JSONArray(responseString);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String customerName = jsonObject.getString("customerName");
                        String createdAt = jsonObject.getString("created_at");
                        String upiTransactionId = jsonObject.getString("upi_txn_id");
                        String utrNumber = jsonObject.getString("utr_number");
                        String businessName = jsonObject.getString("business_name");
                        String customerDisplayId = jsonObject.getString("customer_display_id");
                        String amount = jsonObject.getString("amount");
                        String customerNamePart = "";
                        String[] parts = customerName.split(" ");
                        // keep the first name, shorten the rest to initials
                        for (int j = 0; j < parts.length; j++) {
                            if (j == 0) {
                                customerNamePart = customerNamePart + parts[0];
                            } else {
                                // Example: "Alpha Beta Gamma" becomes "Alpha B G"; two spaces in a
                                // row give an empty part whose substring(0, 1) throws, which ends
                                // the loop through the outer catch.
                                customerNamePart = customerNamePart + " " + parts[j].substring(0, 1);
                            }
                        }
                        QRCollection report = new QRCollection(customerNamePart, createdAt, upiTransactionId, utrNumber, businessName, customerDisplayId, amount);
                        qrCollection.add(report);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((QRCollectionReport) (QRCollectionListener) this.listener).populate(qrCollection);
                break;
            case 5:
                // => EcommerceFragmentNew - flash sale handling
                ArrayList<Product> products = new ArrayList<>();
                // These defaults keep the flash window closed: status is false, so any failure
                // before the flash block is read leads to the hidden branch below.
                Date start = new Date();
                Date end = new Date();
                Boolean status = false;
                try {
                    JSONObject response = new JSONObject(responseString);
                    int i;
                    Product product;
                    // The products array is looked up again on each pass; a product missing any
                    // key throws and ends all parsing, which also skips the flash block since it
                    // is read after this loop.
                    for (i = 0; i < response.getJSONArray("products").length(); i++) {
                        ArrayList<ProductDetails> productDetails = new ArrayList<>();
                        JSONObject jsonObject = response.getJSONArray("products").getJSONObject(i);

                        String product_id = jsonObject.getString("product_id");
                        String product_name = jsonObject.getString("product_name");
                        String description = jsonObject.getString("description");
                        String brand_id = jsonObject.getString("brand_id");
                        String brand_name = jsonObject.getString("brand_name");
                        String image = jsonObject.getString("image");
                        // Any value other than the exact string "0", such as "1" or "2", counts as
                        // in the wishlist.
                        Boolean inWishlist = !jsonObject.getString("in_wishlist").equals("0");
                        String ratingString = jsonObject.getString("rating");
                        BigDecimal rating;
                        try {
                            rating = new BigDecimal(ratingString);
                        } catch (Exception e) {
                            rating = BigDecimal.ZERO;
                        }
                        // Example: "4.25" rounds HALF_UP to 4.3 and prints "4.3"; "4.0" prints
                        // "4"; an unparseable rating prints "0".
                        ratingString = rating.setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

                        // A product without this array throws here, stopping the whole product
                        // loop.
                        JSONArray details = jsonObject.getJSONArray("varients");
                        for (int j = 0; j < details.length(); j++) {
                            JSONObject objects = details.getJSONObject(j);
                            String product_details_id = objects.getString("product_details_id");
                            String sizeString = objects.getString("size");
                            BigDecimal size;
                            try {
                                size = new BigDecimal(sizeString);
                            } catch (Exception e) {
                                size = BigDecimal.ZERO;
                            }
                            // Example: "500.00" gives "500" and "1.50" gives "1.5"; toPlainString
                            // avoids the 5E+2 form that stripTrailingZeros alone would print for
                            // 500.
                            sizeString = size.stripTrailingZeros().toPlainString();

                            String measurement_unit = objects.getString("measurement_unit");
                            String unit_name = objects.getString("unit_name");
                            String unit_price = objects.getString("unit_price");
                            String discount = objects.getString("discount");
                            String cart_quantityString = objects.getString("cart_quantity");
                            BigDecimal cart_quantity;
                            try {
                                cart_quantity = new BigDecimal(cart_quantityString);
                            } catch (Exception e) {
                                cart_quantity = BigDecimal.ZERO;
                            }
                            cart_quantityString = cart_quantity.stripTrailingZeros().toPlainString();

                            ProductDetails branchModel = new ProductDetails(product_details_id, sizeString, measurement_unit, unit_name, unit_price, discount, cart_quantityString);
                            productDetails.add(branchModel);
                        }

                        product = new Product(product_id, product_name, description, brand_id, brand_name, image, ratingString, inWishlist, productDetails);
                        products.add(product);
                    }

                    // parse flash data
                    JSONObject flashObj = response.getJSONObject("flash");
                    String timeStr = flashObj.getString("time");
                    String endStr = flashObj.getString("end_time");
                    // Only the exact string "1" turns the sale on.
                    status = flashObj.getString("status").equals("1");

                    try {
                        // Parsed in the device's default time zone, since the format sets none; an
                        // unparseable value falls back to the parse moment.
                        start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStr);
                    } catch (Exception e) {
                        start = new Date();
                    }

                    try {
                        // A bad end_time falls back to a moment before the later now, so the
                        // now.before(end) check fails and the sale is hidden.
                        end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endStr);
                    } catch (Exception e) {
                        end = new Date();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                EcommerceFragmentNew listener = (EcommerceFragmentNew) (ProductListener) this.listener;
                // All view work is skipped when the fragment's context field is null, leaving the
                // flash views untouched.
                if (listener.context != null) {
                    final Date now = new Date();
                    // Shows the sale only when it is on, has at least one product, and now lies
                    // strictly between start and end.
                    if (status && products.size() > 0 && now.after(start) && now.before(end)) {
                        // Example: start 10:00, end 12:00, now 11:15 gives 45 minutes, 2,700,000
                        // ms, for the countdown.
                        long remaining = end.getTime() - now.getTime();
                        listener.countdownView.setVisibility(View.VISIBLE);
                        listener.countdownView.start(remaining);
                        // fill flash sale products
                        listener.flashSaleContainer.removeAllViews();
                        for (int i = 0; i < products.size(); i++) {
                            View flashV = LayoutInflater.from(listener.requireContext()).inflate(R.layout.product_view_1, null);
                            ImageView productImage = flashV.findViewById(R.id.ivProductImage);
                            TextView productName = flashV.findViewById(R.id.tvProductName);
                            TextView productAmount = flashV.findViewById(R.id.tvAmount);
                            LinearLayout previousAmountType = flashV.findViewById(R.id.llPreviousAmount);
                            TextView previousAmountRupeeTV = flashV.findViewById(R.id.tvPreviousRupee);
                            TextView previousAmountTV = flashV.findViewById(R.id.tvPreviousAmount);
                            TextView productSize = flashV.findViewById(R.id.tvProductVariant);
                            TextView productId = flashV.findViewById(R.id.tvProductID);
                            // Both previous-price views are drawn with strike-through.
                            previousAmountRupeeTV.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            previousAmountTV.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            Product p = products.get(i);
                            productId.setText(p.getProduct_id());
                            productName.setText(p.getProduct_name());
                            AppUtils.loadPlaceholderImage(listener.requireContext(), productImage, p.getImage());
                            ArrayList<ProductDetails> detailsList = p.getDetails_list();
                            PopupMenu popupMenu = new PopupMenu(listener.requireContext(), productSize);
                            for (int j = 0; j < detailsList.size(); j++) {
                                ProductDetails details = detailsList.get(j);
                                String unitName = UnitFormatter.format(details.getUnit_name());
                                String productDetails = details.getSize() + " " + unitName;
                                Integer itemId;
                                try {
                                    itemId = Integer.parseInt(details.getProduct_details_id());
                                } catch (Exception e) {
                                    itemId = 0;
                                }
                                // Each variant becomes a menu item titled by its size, a space and
                                // the formatted unit, with its product_details_id as the item id,
                                // or 0 when that is not a number, and its list position as the
                                // order; two non-numeric ids therefore share id 0.
                                popupMenu.getMenu().add(0, itemId, j, productDetails);
                            }

                            // Must be set before the performIdentifierAction call below, or the
                            // first variant would not be applied through this listener.
                            popupMenu.setOnMenuItemClickListener(new ProductSizeMenuItemListener(
                                    listener,
                                    detailsList,
                                    productSize,
                                    previousAmountType,
                                    previousAmountTV,
                                    productAmount
                            ));

                            Integer defaultId;
                            try {
                                // A product with no variants makes get(0) throw, which the catch
                                // turns into id 0.
                                defaultId = Integer.parseInt(detailsList.get(0).getProduct_details_id());
                            } catch (Exception e) {
                                defaultId = 0;
                            }
                            // Runs the click listener set above for the first variant's item, as
                            // if the user picked it, so each card starts with a size chosen; if no
                            // item has this id nothing runs.
                            popupMenu.getMenu().performIdentifierAction(defaultId, 0);

                            // Tapping the size text opens the menu, while tapping the whole card
                            // goes through ProductDetailsClickListener with the product id view
                            // filled above.
                            productSize.setOnClickListener(new PopupMenuShowListener(listener, popupMenu));

                            flashV.setOnClickListener(new ProductDetailsClickListener(
                                    listener,
                                    productId
                            ));

                            listener.flashSaleContainer.addView(flashV);
                        }

                        listener.countdownView.setOnCountdownEndListener(new CountdownFinishListener(listener));
                    } else {
                        // hide flash if invalid
                        listener.flashSaleLayout.setVisibility(View.GONE);
                    }
                    // Runs for both branches, so the shimmer is hidden and the container shown
                    // whether or not the sale is on.
                    listener.flashSaleShimmer.setVisibility(View.GONE);
                    listener.flashSaleContainer.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                // A body of exactly "1" only shows the invalid-type message; the listener is not
                // called.
                if (responseString.equals("1")) {
                    FormInputHelper.showResourceMessage((Context) this.context, R.string.invalid_type, (Context) this.context, MessageType.failure);
                } else {
                    Integer categoryBeneficiary;
                    try {
                        JSONObject response = new JSONObject(responseString);
                        // Example: {"count":"3"} gives 3; a non-numeric count, a missing count key
                        // or a body that is not JSON gives 0.
                        String isCategoryBeneficiary = response.getString("count");
                        try {
                            categoryBeneficiary = Integer.parseInt(isCategoryBeneficiary);
                        } catch (Exception e) {
                            categoryBeneficiary = 0;
                        }
                    } catch (JSONException e) {
                        categoryBeneficiary = 0;
                        e.printStackTrace();
                    }
                    ((QuantityListener) this.listener).onQuantityChanged(categoryBeneficiary);
                }
                break;
            default:
                // => SubCategoriesListener
                ArrayList<SubCategory> subCategories = new ArrayList<>();
                try {
                    JSONArray responseArray = new JSONArray(responseString);
                    SubCategory subCategory;

                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject objectArray = responseArray.getJSONObject(i);
                        String sub_category_id = objectArray.getString("sub_category_id");
                        String sub_category_name = objectArray.getString("sub_category_name");
                        String sub_category_img = objectArray.getString("sub_category_img");
                        String category_id = objectArray.getString("category_id");
                        String category_name = objectArray.getString("category_name");

                        subCategory = new SubCategory(sub_category_id, sub_category_name, sub_category_img, category_id, category_name);

                        subCategories.add(subCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((SubCategoriesListener) this.listener).onSubCategoriesLoaded(subCategories);
                break;
        }
    }

    /**
     * Must run after the fields hold the types this kind expects, since each branch casts them
     * when building the request.
     */
    public void send() {
        // Every branch except kind 6 builds the same ApiRequest from the stored URL, parameter map
        // and cache flag.
        switch (kind) {
            case 2:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 3:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 4:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 5:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 6: {
                HashMap<String, String> request = new HashMap<>();
                // Here requestKey and params must both be Strings; any stored map is not used.
                String type = (String) requestKey;
                String userCode = (String) params;

                // Both values are encrypted with AppUtils.encryptAes and sent as the type and id
                // fields to the fixed count URL.
                String key = AppUtils.encryptAes(type);
                String value = AppUtils.encryptAes(userCode);

                request.put("type", key);
                request.put("id", value);

                new ApiRequest((Context) context, (Activity) activity, ApiUrls.COUNT_URL, request, this, (Boolean) cacheFlag).execute();
                break;
            }
            case 7:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 9:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 11:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            case 12:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
            default:
                new ApiRequest((Context) context, (Activity) activity, (String) requestKey, (HashMap<String, String>) params, this, (Boolean) cacheFlag).execute();
                break;
        }
    }

    /**
     * Every branch ignores replies flagged as errors, so the listener hears nothing on a failed
     * request; parse exceptions caught in a branch are only printed.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        int type = this.kind;
        switch (type) {
            case 2:
                if (!isError) {
                    try {
                        // Needs merchant.usercode, the secret_keys fields secret_key and
                        // timestamp, and the config fields developer_key, initiator_id, callback
                        // and Logo; one missing key skips the listener call entirely.
                        JSONObject jsonObject = new JSONObject(response);
                        String merchantId = jsonObject.getJSONObject("merchant").getString("usercode");
                        JSONObject responseData = jsonObject.getJSONObject("secret_keys");
                        String secretKey = responseData.getString("secret_key");
                        String timestamp = responseData.getString("timestamp");

                        JSONObject config = jsonObject.getJSONObject("config");
                        String developerKey = config.getString("developer_key");
                        String initiatorId = config.getString("initiator_id");
                        String callback = config.getString("callback");
                        String logoUrl = config.getString("Logo");

                        ((OnFormSubmitListener) this.listener).onFormSubmitted(secretKey, timestamp, developerKey, initiatorId, callback, merchantId, logoUrl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 3:
                if (!isError) {
                    // A body of exactly "1" gives the report an empty list without parsing;
                    // anything else goes through parseResponse case 3.
                    if (response.equals("1")) {
                        ((QRCollectionReport) (QRCollectionListener) this.listener).populate(new ArrayList<>());
                    } else {
                        parseResponse(response);
                    }
                }
                break;
            case 4:
                if (!isError) {
                    // The body is compared with the text of RequestTypes constants: the
                    // cancel-order text shows success and reloads the cart, the cancel-failed text
                    // shows failure, and any other body does nothing.
                    if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                        FormInputHelper.showResourceMessage((Context) this.context, R.string.removed_from_cart_successfully, (Context) this.context, MessageType.success);
                        ((CartActivity) (CartListener) this.listener).loadCart();
                    } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                        FormInputHelper.showResourceMessage((Context) this.context, R.string.failed_to_remove_from_cart, (Context) this.context, MessageType.failure);
                        // Throws NullPointerException if no listener is set; otherwise it has no
                        // effect, so the cart is not reloaded after a failure.
                        Objects.requireNonNull((CartActivity) (CartListener) this.listener);
                    }
                }
                break;
            case 5:
                if (!isError) {
                    parseResponse(response);
                }
                break;
            case 6:
                if (!isError) {
                    parseResponse(response);
                }
                break;
            // Kind 7 has no case in parseResponse, so its reply is read by that method's default
            // sub-category branch.
            case 7:
                if (!isError) {
                    parseResponse(response);
                }
                break;
            case 9:
                if (!isError) {
                    String remitterFound = RequestTypes.REMITTER_FOUND.toString();
                    String remitterIdOnly = RequestTypes.REMITTER_ID_ONLY.toString();
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        String status = responseObject.getString("status");
                        String message = responseObject.getString("message");
                        // The message is shown as a toast for every status, before the status is
                        // compared.
                        AppUtils.showToast((Context) this.context, MessageType.errorMessage, message);
                        String userId = "";
                        String forAdMobile = "";
                        String forAdStatus = "";
                        String forAdName = "";
                        String tLimit = "";
                        String tUsed = "";
                        String pcLimit = "";
                        ArrayList<INSTPayBeneficiary> models = new ArrayList<>();
                        String imps = "";
                        String neft = "";
                        // A found remitter fills id, verification flag, name and mobile, plus the
                        // modes and limits from the first remitter_limit entry; an empty
                        // remitter_limit array makes getJSONObject(0) throw, caught below, so the
                        // listener is not called.
                        if (status.equals(remitterFound)) {
                            JSONObject responseData = responseObject.getJSONObject("data");
                            JSONObject remitterData = responseData.getJSONObject("remitter");
                            userId = remitterData.getString("id");
                            forAdStatus = remitterData.getString("is_verified");
                            forAdName = remitterData.getString("name");
                            forAdMobile = remitterData.getString("mobile");
                            models = new ArrayList<>();
                            JSONArray beneficiaries = responseData.getJSONArray("remitter_limit");
                            JSONObject beneficiary = beneficiaries.getJSONObject(0);
                            JSONObject mode = beneficiary.getJSONObject("mode");
                            imps = mode.getString("imps");
                            neft = mode.getString("neft");
                            JSONObject limit = beneficiary.getJSONObject("limit");
                            tLimit = limit.getString("total");
                            tUsed = limit.getString("consumed");
                            pcLimit = limit.getString("remaining");
                        } else if (status.equals(remitterIdOnly)) {
                            JSONObject responseData = responseObject.getJSONObject("data");
                            JSONObject remitterData = responseData.getJSONObject("remitter");
                            userId = remitterData.getString("id");
                        }
                        ((ApiResultListener) this.listener).onApiResult(status, userId, forAdStatus, forAdName, forAdMobile, tLimit, tUsed, pcLimit, models, imps, neft);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 11:
                if (!isError) {
                    JSONObject responseObject;
                    try {
                        responseObject = new JSONObject(response);
                        String status = responseObject.getString("status");
                        // Status "1" passes the vpa field to the listener; any other status shows
                        // the message field as a failure toast instead and the listener is not
                        // called.
                        if (status.equals("1")) {
                            String vpa = responseObject.getString("vpa");
                            ((VpaListener) this.listener).onVpaReceived(vpa);
                        } else {
                            String message = responseObject.getString("message");
                            AppUtils.showToast((Context) this.context, MessageType.failure, message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 12:
                if (!isError) {
                    JSONObject responseObject;
                    try {
                        responseObject = new JSONObject(response);
                        String status = responseObject.getString("status");
                        if (status.equals("1")) {
                            String orderId = responseObject.getString("r_order_id");
                            String paymentId = responseObject.getString("payment_id");
                            // recharge_id is optional and becomes an empty string when absent,
                            // while r_order_id and payment_id are required; a missing one is
                            // caught below and nothing is reported.
                            String rechargeId = responseObject.has("recharge_id") ? responseObject.getString("recharge_id") : "";
                            ((PaymentOrderListener) this.listener).onOrderCreated(orderId, paymentId, rechargeId);
                        } else {
                            String message = responseObject.getString("message");
                            AppUtils.showToast((Context) this.context, MessageType.failure, message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            default:
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Reached for every kind without its own case, such as 0, 1, 8 or 10; the
                        // three base flags and their messages are required, and each flag is true
                        // only for the exact string "1".
                        Boolean pgwStatus = jsonObject.getString("pgw_status").equals("1");
                        Boolean upiStatus = jsonObject.getString("upi").equals("1");
                        Boolean upiAppsStatus = jsonObject.getString("upi_apps").equals("1");
                        String pgwMessage = jsonObject.getString("pgw_msg");
                        String upiMessage = jsonObject.getString("upi_msg");
                        String upiAppMessage = jsonObject.getString("upi_app_msg");

                        Boolean iciciBank = false;
                        String iciciBankMessage = "";
                        // The bank flag and its message are read only when both keys exist;
                        // otherwise the flag stays false with an empty message.
                        if(jsonObject.has("icici_bank") && jsonObject.has("icici_bank_msg")) {
                            iciciBank = jsonObject.getString("icici_bank").equals("1");
                            iciciBankMessage = jsonObject.getString("icici_bank_msg");
                        }

                        Boolean collectPay = jsonObject.has("collect_pay") ? jsonObject.getString("collect_pay").equals("1") : false;
                        Boolean qr = false;
                        // qr takes precedence and cf_qr is read only when qr is absent; with
                        // neither the flag is false. Example: {"qr":"0","cf_qr":"1"} gives false.
                        if(jsonObject.has("qr")) {
                            qr = jsonObject.getString("qr").equals("1");
                        } else if(jsonObject.has("cf_qr")) {
                            qr = jsonObject.getString("cf_qr").equals("1");
                        }

                        // The && stops before getString when the key is absent, so a missing paytm
                        // or vpa key gives false rather than an exception.
                        Boolean paytm = jsonObject.has("paytm") && jsonObject.getString("paytm").equals("1");
                        String paytmMessage = jsonObject.has("paytm_message") ? jsonObject.getString("paytm_message") : "";

                        Boolean vpa = jsonObject.has("vpa") && jsonObject.getString("vpa").equals("1");
                        String vpaMessage = jsonObject.has("vpa_msg") ? jsonObject.getString("vpa_msg") : "";

                        ((PinResultListener) this.listener).onPaymentOptionsLoaded(upiStatus, upiAppsStatus, pgwStatus, iciciBank, collectPay, qr, upiMessage, upiAppMessage, pgwMessage, iciciBankMessage, paytm, paytmMessage, vpa, vpaMessage);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }
}
