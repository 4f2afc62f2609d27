/*
 * Lets the user pay for a cart by wallet, online or cash on delivery, and then submits the order.
 * onCreate takes the cart, delivery charges, order total and address from the launching intent. It
 * also requests the wallet balance, which arrives in onValue and is checked before a wallet order.
 * Wallet and cash-on-delivery orders go straight to placeOrder. The online path first posts the
 * amount to the online-payment endpoint; onOrderCreated then starts WalletPaymentTask with the
 * gateway order id, and onPaymentSuccess calls placeOrder with Razorpay's ids and signature.
 * placeOrder prices each cart line, encrypts every field and posts the order, and onResponse
 * closes the screen or shows the failure.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.edigital_pe.R;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.api.response.ResponseHandler;
import app.cart.PaymentStatusCodes;
import app.cart.SortOrderCodes;
import app.constraints.RequestHandler;
import app.payment.upi.PaymentOrderListener;
import app.payment.upi.PinResultListener;
import payment.WalletPaymentTask;

import app.util.OperatorUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.StringCallback;

public class PaymentActivity extends AppCompatActivity implements PaymentOrderListener, PaymentResultWithDataListener, StringCallback, ResponseListener2, PinResultListener {

    public RadioButton walletButton, onlineButton, codButton;
    public TextView totalAmountText;
    public RoundRectView orderNowView;
    /**
     * Replaced by the intent's list in onCreate. placeOrder builds one JSON entry per element, so
     * an empty list sends an empty detail array and zero totals.
     */
    public ArrayList<Cart> cartList = new ArrayList<>();
    public Address address;
    /**
     * Amounts are kept as strings and parsed into BigDecimal where used; a value that fails to
     * parse counts as zero. paymentId stays empty unless onOrderCreated sets it, so wallet and
     * cash orders send an encrypted empty payment_id.
     */
    public String orderTotal = "0", deliveryCharges = "0", walletBalance = "0", paymentId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getSupportActionBar().setTitle(R.string.payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        walletButton = findViewById(R.id.rbWallet);
        onlineButton = findViewById(R.id.rbOnline);
        codButton = findViewById(R.id.rbCOD);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);

        Intent intent = getIntent();
        // The fields load only when all four extras are present. Otherwise the defaults stay and
        // address remains null, which placeOrder dereferences.
        if(intent.hasExtra("CartList") && intent.hasExtra("DeliveryCharges") && intent.hasExtra("OrderTotal") && intent.hasExtra("Address")) {
            cartList = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            deliveryCharges = intent.getStringExtra("DeliveryCharges");
            orderTotal = intent.getStringExtra("OrderTotal");
            address = (Address) intent.getSerializableExtra("Address");

            totalAmountText.setText(orderTotal);
        }

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String paymentStatus = "", paymentType = "", paymentDetails = "";
                // Only one branch runs, checked in the order wallet, online, cash. If no option is
                // checked, the click does nothing.
                if(walletButton.isChecked()) {
                    BigDecimal bigWallet, bigTotal;
                    try {
                        bigWallet = new BigDecimal(walletBalance);
                    } catch (Exception e) {
                        bigWallet = BigDecimal.ZERO;
                    }
                    try {
                        bigTotal = new BigDecimal(orderTotal);
                    } catch (Exception e){
                        bigTotal = BigDecimal.ZERO;
                    }
                    // Example: a balance of "100" against a total of "120" compares negative, so
                    // the low-balance toast is shown and no order is sent. Until onValue delivers
                    // a balance, walletBalance is "0", so any positive total is refused.
                    if(bigWallet.compareTo(bigTotal) < 0){
                        AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.your_wallet_balance_is_low));
                        return;
                    } else {
                        paymentStatus = PaymentStatusCodes.ONE.toString();
                        paymentType = SortOrderCodes.TWO.toString();
                    }
                } else if(onlineButton.isChecked()) {
                    // This branch returns without placing an order. The order is placed later from
                    // onPaymentSuccess, once the payment completes.
                    HashMap<String, String> getAPIDetails = new HashMap<>();
                    getAPIDetails.put("amount", AppUtils.encryptAes(orderTotal));
                    new ResponseHandler(PaymentActivity.this, PaymentActivity.this, ApiUrls.ONLINE_PAYMENT, getAPIDetails, PaymentActivity.this, Boolean.TRUE, 12).send();
                    return;
                } else if(codButton.isChecked()){
                    paymentStatus = PaymentStatusCodes.TWO.toString();
                    paymentType = SortOrderCodes.THREE.toString();
                } else {
                    return;
                }
                // Reached only from the wallet and cash branches, so paymentDetails is still
                // empty; gateway details exist only for online payments.
                placeOrder(paymentStatus, paymentType, paymentDetails);
            }
        });

        // Started after the click listener is installed, so a click made before onValue runs still
        // sees the default balance of "0".
        RequestHandler getWalletBalance = new RequestHandler(this, this, this, Boolean.TRUE, 4);
        getWalletBalance.sendRequest();
    }

    /**
     * Builds and posts the order; it is called from the order button for wallet and cash, and from
     * onPaymentSuccess for online payments. Each header value is AES-encrypted through AppUtils.
     * The cart lines are serialized to a JSON array that is encrypted as one string. The request
     * is sent with this activity as listener, and the outcome is handled in onResponse.
     */
    public final void placeOrder(String paymentStatus, String paymentType, String paymentDetails) {
        HashMap<String, String> getOrderDetails = new HashMap<>();
        OperatorUtils.putPair(paymentStatus, getOrderDetails, "order_type", paymentType, "payment_type");
        getOrderDetails.put("total_amount", AppUtils.encryptAes(orderTotal));
        OperatorUtils.putPair(deliveryCharges, getOrderDetails, "delivery_charges", paymentDetails, "razorpay_payment_details");
        // Requires address to be set; each address field is encrypted separately.
        getOrderDetails.put("name", AppUtils.encryptAes(address.getName()));
        getOrderDetails.put("mobile_number", AppUtils.encryptAes(address.getMobileNumber()));
        getOrderDetails.put("address", AppUtils.encryptAes(address.getAddress()));
        getOrderDetails.put("city", AppUtils.encryptAes(address.getCity()));
        getOrderDetails.put("district", AppUtils.encryptAes(address.getDistrict()));
        getOrderDetails.put("state", AppUtils.encryptAes(address.getState()));
        getOrderDetails.put("pincode", AppUtils.encryptAes(address.getPincode()));
        getOrderDetails.put("payment_id", AppUtils.encryptAes(paymentId));

        BigDecimal totalProductAmount = BigDecimal.ZERO;
        BigDecimal totalDiscount = BigDecimal.ZERO;
        JSONArray orderDetailsList = new JSONArray();
        try {
            // Any exception while building a line, such as a null state from the address, aborts
            // the whole order with a failure toast instead of sending a partial list.
            for (int i = 0; i < cartList.size(); i++) {
                Cart cart = cartList.get(i);

                JSONObject object = new JSONObject();
                object.put("product_details_id", cart.getProduct_details_id());
                object.put("quantity", cart.getQuantity());
                object.put("unit_price", cart.getUnit_price());
                object.put("discount_rate", cart.getDiscount());
                
                String cgstRate = "0", sgstRate = "0", igstRate = "0";
                // Tax amounts start at zero. They stay zero for the tax regime not chosen and for
                // any rate that is zero or unparseable.
                BigDecimal bigPrice, bigDiscountRate, bigQuantity, bigTotalAmount, bigDiscountAmount, bigSGST = BigDecimal.ZERO, bigCGST = BigDecimal.ZERO, bigIGST = BigDecimal.ZERO;
                try {
                    bigPrice = new BigDecimal(cart.getUnit_price());
                } catch (Exception e) {
                    bigPrice = BigDecimal.ZERO;
                }
                try {
                    bigDiscountRate = new BigDecimal(cart.getDiscount());
                } catch (Exception e) {
                    bigDiscountRate = BigDecimal.ZERO;
                }
                try {
                    bigQuantity = new BigDecimal(cart.getQuantity());
                } catch (Exception e) {
                    bigQuantity = BigDecimal.ZERO;
                }

                // The gross total uses the undiscounted price, so the discount amount can be
                // derived below as a difference.
                BigDecimal bigGrossTotal = bigPrice.multiply(bigQuantity);
                // Example: price 199, discount 15, quantity 3 gives a gross total of 597. The
                // discount per unit is 29.85, and the unit price of 169.15 rounds half up to 169.
                // The line total is 507 and the line discount is 90. A zero or negative rate
                // leaves the price unrounded.
                if (bigDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
                    // Dividing by 100 always terminates, so this unscaled divide cannot throw.
                    BigDecimal bigDiscount = (bigPrice.multiply(bigDiscountRate)).divide(new BigDecimal(100));
                    bigPrice = bigPrice.subtract(bigDiscount).setScale(0, RoundingMode.HALF_UP);
                }
                bigTotalAmount = bigPrice.multiply(bigQuantity);
                // The discounted unit price is rounded before it is multiplied by quantity, so the
                // line discount carries that rounding once per unit.
                bigDiscountAmount = bigGrossTotal.subtract(bigTotalAmount);

                // Running totals over all lines, sent encrypted after the loop as
                // total_product_amount and total_discount; delivery charges are not added into
                // them.
                totalDiscount = totalDiscount.add(bigDiscountAmount);
                totalProductAmount = totalProductAmount.add(bigTotalAmount);

                // The line total includes tax; the taxable value is backed out before the tax amounts are computed
                if(address.getState().equalsIgnoreCase("Maharashtra")) {
                    // In-state lines carry CGST and SGST rates and leave igst_rate as "0"; the
                    // other branch does the reverse.
                    cgstRate = cart.getCgst_rate();
                    sgstRate = cart.getSgst_rate();

                    BigDecimal bigCGSTRate;
                    try {
                        bigCGSTRate = new BigDecimal(cart.getCgst_rate());
                    } catch (Exception e) {
                        bigCGSTRate = BigDecimal.ZERO;
                    }
                    BigDecimal bigSGSTRate;
                    try {
                        bigSGSTRate = new BigDecimal(cart.getSgst_rate());
                    } catch (Exception e) {
                        bigSGSTRate = BigDecimal.ZERO;
                    }
                    BigDecimal bigTotalTax = bigCGSTRate.add(bigSGSTRate);
                    // Example: a line total of 118 with CGST 9 and SGST 9 gives 11800 / 118 =
                    // 100.00 as the taxable value. Nine percent of that gives 9.00 for each tax.
                    // The division is scaled to two decimals half up, so a non-terminating
                    // quotient cannot throw.
                    BigDecimal bigGrossPrice = bigTotalAmount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(bigTotalTax), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
                    if (bigCGSTRate.compareTo(BigDecimal.ZERO) == 1) {
                        bigCGST = ((bigCGSTRate).multiply(bigGrossPrice)).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                    if (bigSGSTRate.compareTo(BigDecimal.ZERO) == 1) {
                        bigSGST = ((bigSGSTRate).multiply(bigGrossPrice)).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                } else {
                    igstRate = cart.getIgst_rate();

                    BigDecimal bigIGSTRate;
                    try {
                        bigIGSTRate = new BigDecimal(cart.getIgst_rate());
                    } catch (Exception e) {
                        bigIGSTRate = BigDecimal.ZERO;
                    }
                    // Same back-out with the single IGST rate: a 236 line at 18 percent gives
                    // 200.00 taxable and 36.00 IGST.
                    BigDecimal bigGrossAmount = bigTotalAmount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(bigIGSTRate), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
                    if (bigIGSTRate.compareTo(BigDecimal.ZERO) == 1) {
                        bigIGST = (bigIGSTRate.multiply(bigGrossAmount)).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // stripTrailingZeros prints a discount of 90.00 as "90". The tax amounts keep two
                // decimals, and total_amount keeps whatever scale the multiplication produced.
                object.put("discount_amount", bigDiscountAmount.stripTrailingZeros().toPlainString());
                object.put("cgst_rate", cgstRate);
                object.put("sgst_rate", sgstRate);
                object.put("igst_rate", igstRate);
                object.put("igst_amount", bigIGST.toPlainString());
                object.put("cgst_amount", bigCGST.toPlainString());
                object.put("sgst_amount", bigSGST.toPlainString());
                object.put("total_amount", bigTotalAmount.toPlainString());

                orderDetailsList.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.failed_to_place_order));
            return;
        }

        getOrderDetails.put("total_product_amount", AppUtils.encryptAes(totalProductAmount.toPlainString()));
        getOrderDetails.put("total_discount", AppUtils.encryptAes(totalDiscount.toPlainString()));
        // The whole array is serialized first and encrypted as a single string value.
        getOrderDetails.put("order_details_list", AppUtils.encryptAes(orderDetailsList.toString()));

        new ApiRequest(PaymentActivity.this, PaymentActivity.this, ApiUrls.PLACE_ORDER, getOrderDetails, PaymentActivity.this, Boolean.TRUE).execute();
    }

    /**
     * Handles the status strings reported back to this activity. An error flag, or a status that
     * matches none of the listed types, does nothing. Only ORDER_PLACED closes the screen,
     * returning RESULT_OK to the caller; every other listed status shows a toast and leaves the
     * user here to retry.
     */
    @Override
    public void onResponse(String status, boolean isError) {
        if (!isError){
            if (status.equals(RequestTypes.ORDER_PLACED.toString())) {
                setResult(RESULT_OK, new Intent(PaymentActivity.this, BillingInformation.class));
                finish();
            } else if(status.equals(RequestTypes.CANCEL_FAILED.toString())) {
                AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.failed_to_place_order));
            } else if(status.equals(RequestTypes.INSUFFICIENT_BALANCE.toString())) {
                AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if(status.equals(RequestTypes.API_DETAILS_EMPTY.toString())) {
                AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.razorpay_api_details_empty));
            } else if(status.equals(RequestTypes.VERIFICATION_FAILED.toString())) {
                AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.payment_verification_failed));
            } else if(status.equals(RequestTypes.PAYMENT_MODE_NOT_FOUND.toString())) {
                AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }

    /**
     * Receives the wallet balance requested in onCreate. The stored string is what the wallet
     * check parses, and the same raw value is shown in the wallet label.
     */
    @Override
    public void onValue(String value) {
        walletBalance = value;
        walletButton.setText(getResources().getString(R.string.wallet) + " (" + getResources().getString(R.string.rupee) + value + ")");
    }

    /**
     * Builds the error toast from the Razorpay error code. Codes 2, 3, 0 and 6 add a matching
     * message; any other code shows only the error prefix.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String message = getResources().getString(R.string.error) + ": ";

        if(i == 2){
            message += getResources().getString(R.string.network_error);
        } else if (i == 3) {
            message += getResources().getString(R.string.invalid_options);
        } else if(i == 0) {
            message += getResources().getString(R.string.payment_cancelled);
        } else if(i == 6){
            message += getResources().getString(R.string.tls_error);
        }

        AppUtils.showToast(PaymentActivity.this, MessageType.ERROR, message);
    }

    /**
     * Called by Razorpay after a successful checkout. The order id, payment id and signature are
     * packed into JSON and sent as razorpay_payment_details, so an online order is recorded only
     * after payment. A JSON failure is only logged, and no order is placed.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            String razorpay_order_id = paymentData.getOrderId();
            String razorpay_payment_id = paymentData.getPaymentId();
            String razorpay_signature = paymentData.getSignature();

            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("razorpay_order_id", razorpay_order_id);
            paymentDetails.put("razorpay_payment_id", razorpay_payment_id);
            paymentDetails.put("razorpay_signature", razorpay_signature);

            placeOrder(PaymentStatusCodes.ONE.toString(), SortOrderCodes.ONE.toString(), paymentDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the toolbar up arrow as a back press, so the screen closes without the RESULT_OK that
     * onResponse sets.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Keeps the payment id for placeOrder's payment_id field, then converts the total to
     * hundredths. For example, "499.50" times 100 is 49950.00, which prints as "49950". An
     * unparseable total becomes "0".
     */
    @Override
    public void onOrderCreated(String orderId, String paymentId, String secretKey) {
        this.paymentId = paymentId;

        BigDecimal bigAmount;
        try {
            bigAmount = new BigDecimal(orderTotal);
        } catch (Exception e) {
            bigAmount = BigDecimal.ZERO;
        }

        String payableAmount = bigAmount.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        // orderId links this checkout to the order created for it, and the amount is passed in
        // hundredths as computed above.
        new WalletPaymentTask(PaymentActivity.this, PaymentActivity.this, payableAmount, orderId, "Add to Wallet", true, true, true, true).execute();
    }

    /**
     * Only payDOTUAPI is used here. It shows or hides the online option, so when it is false the
     * online branch of the click handler cannot be chosen; the other flags and strings are
     * ignored.
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean walletDOTPayAPI, Boolean razorPayAPI, Boolean payDOTUAPI, Boolean upiGOPayCheckOut, Boolean upiGOPayVPA, Boolean bctQRCode, String myPsPayAddMoney, String myPsPayPayBills, String myPsPayTransfer, String myPsPayVerification, Boolean upiAddress, String upiAddressNumber, Boolean displayOnlinePayment, String onlinePaymentPercentage) {
        if(payDOTUAPI){
            onlineButton.setVisibility(View.VISIBLE);
        } else {
            onlineButton.setVisibility(View.GONE);
        }
    }
}
