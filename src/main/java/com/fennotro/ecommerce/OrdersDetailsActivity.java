/*
 * Shows one order's full details, fetched by the id passed in the launching Intent, and lets the
 * user track or cancel it. onCreate binds the views and calls fetchOrderDetails; onTrackOrderClick
 * sends a second request; both replies arrive in the one onResponse method. The requestType field,
 * set just before each request, decides how a reply is parsed, so the last request sent decides
 * how the next reply is read. orderDate, expectedDeliveryDate and orderStatus are saved from the
 * details reply and later passed to the tracking sheet. Cancelling runs through a confirmation
 * dialog that sends its own request, and onOrderCancelled then closes the screen with RESULT_OK.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.text.UnitFormatter;

import app.ui.ReturnRequestListener;
import app.ui.OrderProductOpenListener;
import app.ui.ReviewDialog;
import app.ui.TrackOrderSheet;

import app.cart.CartUpdateListener;
import app.cart.ErrorCodes;
import cart.OrderActionListener;
import app.cart.OrderStatusText;
import app.cart.OrdersListener;
import app.cart.SortOrderCodes;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * The activity is its own network, cart, order and order-action listener, so requests and dialogs
 * started here pass this instance to get their callbacks.
 */
public class OrdersDetailsActivity extends AppCompatActivity implements ResponseListener2, CartUpdateListener, OrdersListener, OrderActionListener {

    public TextView statusText, orderIdText, orderDateText, nameText, addressText, mobileText, orderAmountText;
    public TextView deliveryChargesText, discountText, paymentModeText, paymentStatusText, totalPayableText;
    public LinearLayout productsLayout;
    public AppCompatButton cancelButton, trackButton;
    /**
     * Set only from the "OrderID" extra; it stays empty if the extra is missing, and every request
     * sends it.
     */
    public String orderId = "";
    /**
     * Filled from the details reply; until that reply is parsed they are empty strings, and the
     * tracking sheet receives whatever they hold at that moment.
     */
    public String orderStatus = "", orderDate = "", expectedDeliveryDate = "";

    /**
     * Holds -1 until the first request; onResponse ignores replies whose type matches neither
     * constant.
     */
    public Integer requestType = -1;
    public final Integer REQUEST_DETAILS = 1, REQUEST_TRACK = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_details);

        getSupportActionBar().setTitle(R.string.order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        statusText = (TextView) findViewById(R.id.tvStatus);
        orderIdText = (TextView) findViewById(R.id.tvOrderID);
        orderDateText = (TextView) findViewById(R.id.tvOrderDate);
        nameText = (TextView) findViewById(R.id.tvName);
        addressText = (TextView) findViewById(R.id.tvAddress);
        mobileText = (TextView) findViewById(R.id.tvMobileNumber);
        orderAmountText = (TextView) findViewById(R.id.tvOrderAmount);
        deliveryChargesText = (TextView) findViewById(R.id.tvDeliveryCharges);
        discountText = (TextView) findViewById(R.id.tvDiscount);
        paymentModeText = (TextView) findViewById(R.id.tvPaymentMode);
        paymentStatusText = (TextView) findViewById(R.id.tvPaymentStatus);
        productsLayout = (LinearLayout) findViewById(R.id.products_layout);
        totalPayableText = (TextView) findViewById(R.id.tvTotalPayable);
        cancelButton = (AppCompatButton) findViewById(R.id.btnCancelOrder);
        trackButton = (AppCompatButton) findViewById(R.id.btnTrackOrder);

        // Without an "OrderID" extra no request is made and every view keeps its layout default.
        Intent intent = getIntent();
        if(intent.hasExtra("OrderID")) {
            orderId = intent.getStringExtra("OrderID");
            fetchOrderDetails();
        }
    }

    /**
     * Marks the pending reply as a details reply before sending, because onResponse reads
     * requestType only when the reply comes back.
     */
    public void fetchOrderDetails() {
        requestType = REQUEST_DETAILS;
        HashMap<String, String> request = new HashMap<>();
        // The order id is passed through AppUtils.encryptAes before sending, as in the track and
        // cancel requests.
        request.put("order_id", AppUtils.encryptAes(orderId));
        ApiRequest apiRequest = new ApiRequest(OrdersDetailsActivity.this, OrdersDetailsActivity.this, ApiUrls.ORDER_DETAILS, request, this, true);
        apiRequest.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Acts like the back button, then lets the superclass report whether up navigation was
        // handled.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // requestType tells which request this response answers
            if (requestType.compareTo(REQUEST_DETAILS) == 0) {
            // Any missing key or malformed JSON jumps to the outer catch, leaving the fields set
            // up to that point and skipping the rest, including the product rows and the order
            // amount.
            try {
                JSONObject object = new JSONObject(response);
                JSONObject order = object.getJSONObject("order");
                String order_id = order.getString("order_id");
                String order_number = order.getString("order_number");
                orderDate = order.getString("order_date");
                expectedDeliveryDate = order.getString("expected_delivery_date");
                String payment_type = order.getString("payment_type");
                String order_type = order.getString("order_type");
                orderStatus = order.getString("order_status");
                String total_product_amount = order.getString("total_product_amount");
                String delivery_charges = order.getString("delivery_charges");
                String total_amount = order.getString("total_amount");
                String payment_status = order.getString("payment_status");
                String total_discount = order.getString("total_discount");
                String name = order.getString("name");
                String mobile_number = order.getString("mobile_number");
                String address = order.getString("address");
                String city = order.getString("city");
                String district = order.getString("district");
                String state = order.getString("state");
                String pincode = order.getString("pincode");

                // Cancel is offered only while the order is PROCESSING; every other status hides
                // it.
                if(orderStatus.equals(OrderStatusText.PROCESSING.toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }

                // Tracking is hidden only for the three final states; any other status, including
                // one the app does not know, shows it.
                if(orderStatus.equals(OrderStatusText.DELIVERED.toString()) || orderStatus.equals(OrderStatusText.CANCELLED.toString()) || orderStatus.equals(OrderStatusText.RETURNED.toString())) {
                    trackButton.setVisibility(View.GONE);
                } else {
                    trackButton.setVisibility(View.VISIBLE);
                }

                statusText.setText(OrderStatusText.getStatusText(OrdersDetailsActivity.this, orderStatus));
                orderIdText.setText(order_number);
                String formattedDate = "";
                // Turns the server's year-month-day text into day-month-year; if parsing fails,
                // the date view shows an empty string.
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(orderDate);
                    formattedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                orderDateText.setText(formattedDate);
                nameText.setText(name);
                // The state value is read from the reply but not shown in the address.
                addressText.setText(address + ", " + city +", " + district + " - " + pincode);
                mobileText.setText(mobile_number);
                deliveryChargesText.setText(delivery_charges);
                discountText.setText(total_discount);

                // Maps the payment type code to a label: ONE is online, TWO is wallet, THREE is
                // cash on delivery; pm stays -1 for any other code.
                int pm = -1;
                if(payment_type.equals(SortOrderCodes.ONE.toString())) {
                    pm = R.string.online;
                } else if(payment_type.equals(SortOrderCodes.TWO.toString())) {
                    pm = R.string.wallet;
                } else if(payment_type.equals(SortOrderCodes.THREE.toString())) {
                    pm = R.string.cod;
                }
                paymentModeText.setText(getResources().getString(pm));

                // Any status other than ErrorCodes.ONE, including an empty one, is shown as
                // pending.
                int ps = R.string.paid;
                if(payment_status.equals(ErrorCodes.ONE.toString())) {
                    ps = R.string.paid;
                } else {
                    ps = R.string.pending;
                }
                paymentStatusText.setText(getResources().getString(ps));
                totalPayableText.setText(total_amount);

                // Sum of unit price times quantity over every line, computed here instead of read
                // from the reply; line discounts are not subtracted.
                BigDecimal totalAmount = BigDecimal.ZERO;
                // Clears earlier rows so a repeat details reply does not duplicate products.
                productsLayout.removeAllViews();
                JSONArray array1 = object.getJSONArray("order_details");
                for(int j = 0; j < array1.length(); j++) {
                    JSONObject data = array1.getJSONObject(j);
                    String product_name = data.getString("product_name");
                    String order_details_id = data.getString("order_details_id");
                    String product_details_id = data.getString("product_details_id");
                    String quantity = data.getString("quantity");
                    String unit_price = data.getString("unit_price");
                    String discount_rate = data.getString("discount_rate");
                    String discount_amount = data.getString("discount_amount");
                    String cgst_rate = data.getString("cgst_rate");
                    String cgst_amount = data.getString("cgst_amount");
                    String sgst_rate = data.getString("sgst_rate");
                    String sgst_amount = data.getString("sgst_amount");
                    String igst_rate = data.getString("igst_rate");
                    String igst_amount = data.getString("igst_amount");
                    String total_amount1 = data.getString("total_amount");
                    String size = data.getString("size");
                    String measurement_unit = data.getString("measurement_unit");
                    String unit_name = data.getString("unit_name");
                    String product_id = data.getString("product_id");
                    String image = data.getString("image");
                    String is_product_returnable = data.getString("is_product_returnable");
                    String is_returned = data.getString("is_returned");

                    // Each numeric field falls back to zero when its text is not a valid number,
                    // so one bad value changes that line's figures without aborting the loop.
                    BigDecimal unitPrice;
                    try {
                        unitPrice = new BigDecimal(unit_price);
                    } catch (Exception e) {
                        unitPrice = BigDecimal.ZERO;
                    }

                    BigDecimal itemQuantity;
                    try {
                        itemQuantity = new BigDecimal(quantity);
                    } catch (Exception e) {
                        itemQuantity = BigDecimal.ZERO;
                    }

                    BigDecimal itemDiscount;
                    try {
                        itemDiscount = new BigDecimal(discount_amount);
                    } catch (Exception e) {
                        itemDiscount = BigDecimal.ZERO;
                    }
                    // For example, lines of 120.5 x 2 and 99 x 1 give 241.0 + 99 = 340.0, shown
                    // later as 340.00.
                    totalAmount = totalAmount.add(unitPrice.multiply(itemQuantity));

                    BigDecimal unitNumber;
                    try {
                        unitNumber = new BigDecimal(size);
                    } catch (Exception e) {
                        unitNumber = BigDecimal.ZERO;
                    }

                    // Drops trailing zeros and avoids exponent notation, so a size of "500.00"
                    // shows as "500" and "1.50" as "1.5".
                    String unitValue = unitNumber.stripTrailingZeros().toPlainString();
                    View product = LayoutInflater.from(OrdersDetailsActivity.this).inflate(R.layout.order_product_view, null);
                    FrameLayout returnView = (RoundRectView) product.findViewById(R.id.return_view);
                    FrameLayout reviewView = (RoundRectView) product.findViewById(R.id.review_view);
                    FrameLayout discountView = (RoundRectView) product.findViewById(R.id.discount_view);
                    TextView discountAmountText = product.findViewById(R.id.tvDiscountAmount);
                    ImageView ivProductImage = product.findViewById(R.id.ivProductImage);
                    TextView tvProductName = product.findViewById(R.id.tvProductName);
                    TextView tvProductVariant = product.findViewById(R.id.tvProductVariant);
                    TextView tvPrice = product.findViewById(R.id.tvUnitPrice);
                    TextView tvQuantity = product.findViewById(R.id.tvQuantity);

                    // Review is offered on every line of a delivered order; return also requires
                    // is_product_returnable to be "1" and is_returned not "1".
                    if(orderStatus.equals(OrderStatusText.DELIVERED.toString())) {
                        reviewView.setVisibility(View.VISIBLE);
                        if(is_product_returnable.equals("1") && !is_returned.equals("1")) {
                            returnView.setVisibility(View.VISIBLE);
                        } else {
                            returnView.setVisibility(View.GONE);
                        }
                    } else {
                        reviewView.setVisibility(View.GONE);
                        returnView.setVisibility(View.GONE);
                    }

                    // compareTo returns 1 only for a strictly positive discount, so "0.00" or
                    // unparsable text hides the badge.
                    if(itemDiscount.compareTo(BigDecimal.ZERO) == 1) {
                        discountView.setVisibility(View.VISIBLE);
                        discountAmountText.setText(getResources().getString(R.string.rupee) + itemDiscount.stripTrailingZeros().toPlainString() + " OFF");
                    } else {
                        discountView.setVisibility(View.GONE);
                    }
                    AppUtils.loadPlaceholderImage(OrdersDetailsActivity.this, ivProductImage, image);
                    tvProductName.setText(product_name);
                    tvProductVariant.setText(unitValue + " " + UnitFormatter.format(unit_name));
                    // Price is shown as the raw reply text, while quantity is shown normalized.
                    tvPrice.setText(unit_price);
                    tvQuantity.setText(itemQuantity.stripTrailingZeros().toPlainString());

                    // Each row gets its own listeners bound to that line's ids, so taps act on the
                    // right product; the return listener is also handed the row's variant and
                    // quantity views.
                    reviewView.setOnClickListener(new app.ui.OrderActionListener(OrdersDetailsActivity.this, product_id));
                    returnView.setOnClickListener(new ReturnRequestListener(OrdersDetailsActivity.this, order_id, product_details_id, image, product_name, tvProductVariant, tvQuantity, total_amount1));
                    product.setOnClickListener(new OrderProductOpenListener(OrdersDetailsActivity.this, product_id));

                    productsLayout.addView(product);
                }

                // Rounded half-up to two decimals for display, e.g. 340.0 becomes "340.00".
                orderAmountText.setText(totalAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            } else if (requestType.compareTo(REQUEST_TRACK) == 0) {
                try {
                    new TrackOrderSheet(this, orderDate, expectedDeliveryDate, orderStatus, new JSONArray(response)).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCartItemUpdated(String productId, String message, String quantity, String discountAmount) {
        Boolean isReview = !productId.equals("");
        ReviewDialog reviewDialog = new ReviewDialog(this, this, isReview, message, quantity, discountAmount, productId);
        reviewDialog.showReviewDialog();
    }

    /**
     * Sets the reply type to track before sending, so onResponse opens the tracking sheet instead
     * of parsing order details.
     */
    public void onTrackOrderClick(View view) {
        requestType = REQUEST_TRACK;
        HashMap<String, String> request = new HashMap<>();
        request.put("order_id", AppUtils.encryptAes(orderId));
        ApiRequest apiRequest = new ApiRequest(OrdersDetailsActivity.this, OrdersDetailsActivity.this, ApiUrls.TRACK_ORDER, request, this, true);
        apiRequest.execute();
    }

    /**
     * Hands this activity in twice, once for each listener role, with the flag true and the number
     * 7, then calls e() on the result.
     */
    public void onCancelOrderClick(View view) {
        new g8_2(OrdersDetailsActivity.this, this, this, true, 7).e();
    }

    /**
     * Only a true status closes the screen, returning RESULT_OK so the caller can react; false
     * leaves the screen open.
     */
    public void onOrderCancelled(Boolean status) {
        if (status) {
            Intent intent = new Intent(this, OrdersActivity.class);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds a yes/no dialog whose message has orderNo inserted into the localized template.
     */
    public void showCancelConfirmation(String orderNo) {
        String message = String.format(getResources().getString(R.string.are_you_sure_you_want_to_cancel_order), orderNo);
        String title = getResources().getString(R.string.cancel_order);
        String positiveButtonText = getResources().getString(R.string.yes);
        DialogButton positiveButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_24, new AbstractDialog.OnClickListener() {
            // Yes dismisses the dialog first, then sends the cancel request through ApiTask rather
            // than ApiRequest, without touching requestType.
            @Override
            public void onClick(DialogInterface dialog, int buttonPosition) {
                ((AbstractDialog) dialog).dismiss();
                HashMap<String, String> request = new HashMap<>();
                request.put("order_id", AppUtils.encryptAes(orderId));
                ApiTask apiRequest = new ApiTask(OrdersDetailsActivity.this, OrdersDetailsActivity.this, ApiUrls.CANCEL_ORDER, request, OrdersDetailsActivity.this, true, 2);
                apiRequest.execute();
            }
        });

        String negativeButtonText = getResources().getString(R.string.no);
        // No only dismisses; nothing is sent.
        DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonPosition) {
                ((AbstractDialog) dialog).dismiss();
            }
        });

        // The false, -111 and null arguments are passed to ConfirmDialog as they stand.
        new ConfirmDialog(OrdersDetailsActivity.this, title, message, false, positiveButton, negativeButton, -111, null).show();
    }
}
