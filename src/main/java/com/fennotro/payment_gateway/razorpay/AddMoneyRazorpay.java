/*
 * Runs the add-money screen that tops up the wallet through Razorpay Checkout in a fixed sequence.
 * onCreate asks the server for the minimum amount, and onResponse shows it and then requests the
 * enabled payment modes, which fill the list through PaymentModeAdapter. onPayAmountClick checks
 * the amount and the chosen mode before requesting an order, and onOrderIdReceived turns the
 * chosen mode into a WalletPaymentTask. Checkout reports to onPaymentSuccess or onPaymentError,
 * and success leads to verifyPayment. currentStep is the shared state: each request sets it just
 * before sending, so onResponse picks the matching branch.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.upi.OrderIdListener;
import payment.WalletPaymentTask;

import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class AddMoneyRazorpay extends AppCompatActivity implements ResponseListener2, OrderIdListener, PaymentResultWithDataListener {

    public EditText amountInput;
    public Button payButton;
    public TextView instructionText;
    public ListView paymentModeList;
    /**
     * Holds the minimum as plain text. It stays "" until the lock reply is parsed, and
     * onPayAmountClick treats an unparsable value, including "", as a minimum of 0.
     */
    public String minimumAmount = "";
    /**
     * Tags which reply onResponse expects next. The three step values only need to differ from one
     * another, and they are compared with compareTo, so comparison is by value and not by Integer
     * identity.
     */
    public Integer currentStep = 0;
    public final Integer stepFetchLock = 7, stepVerifyPayment = 1, stepPaymentModes = 2;

    @Override
    public void onResponse(String response, boolean isError) {

        if (currentStep.compareTo(stepFetchLock) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                BigDecimal minimum;
                try {
                    // A missing key or non-numeric text falls back to zero instead of aborting.
                    // For example "100.00" becomes "100" after stripTrailingZeros, and "0" stays
                    // "0".
                    minimum = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    minimum = BigDecimal.ZERO;
                }

                minimumAmount = minimum.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                // If the JSON itself cannot be parsed, minimumAmount keeps its previous value
                // (initially ""), yet the instruction text below and the mode request still run.
                e.printStackTrace();
            }

            instructionText.setText(getResources().getString(R.string.inst_1, minimumAmount));

            // The step is switched before the request is sent, so the mode-list reply is routed to
            // the third branch and not back into this one.
            currentStep = stepPaymentModes;
            HashMap<String, String> params = new HashMap<>();
            ApiRequest apiRequest = new ApiRequest(AddMoneyRazorpay.this, this, ApiUrls.PAYMENT_GATEWAY_MODES, params, this, true);
            apiRequest.execute();
        } else if (currentStep.compareTo(stepVerifyPayment) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status of exactly "1" counts as success, and finish closes the screen.
                // Any other status keeps the screen open and shows the server's message. A reply
                // that cannot be parsed is only logged, so the user sees nothing.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentStep.compareTo(stepPaymentModes) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Each flag is true only for the exact text "1". If any of the ten keys is
                // missing, getString throws and the list never gets an adapter, so
                // onPayAmountClick later reports that no mode is selected.
                Boolean netbanking = jsonObject.getString("pgw_netbanking").equals("1"),
                        card = jsonObject.getString("pgw_card").equals("1"),
                        upi = jsonObject.getString("pgw_upi").equals("1"),
                        wallet = jsonObject.getString("pgw_wallet").equals("1"),
                        creditCard = jsonObject.getString("pgw_credit_card").equals("1");

                String netbankingMessage = jsonObject.getString("pgw_nb_msg"),
                creditCardMessage = jsonObject.getString("pgw_cc_msg"),
                debitCardMessage = jsonObject.getString("pgw_dc_msg"),
                upiMessage = jsonObject.getString("pgw_upi_msg"),
                walletMessage = jsonObject.getString("pgw_wallet_msg");

                // The order of the list is fixed as UPI, netbanking, credit card, debit card,
                // wallet, whatever order the reply uses. The codes 7 to 11 given here are the
                // values the switch in onOrderIdReceived reads.
                ArrayList<PaymentMode> paymentModes = new ArrayList<>();
                if (upi)
                    paymentModes.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, upiMessage));
                if (netbanking)
                    paymentModes.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netbankingMessage));
                if (creditCard)
                    paymentModes.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMessage));
                if (card)
                    paymentModes.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMessage));
                if (wallet)
                    paymentModes.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));

                PaymentModeAdapter adapter = new PaymentModeAdapter(this, R.layout.payment_mode_view, paymentModes);
                paymentModeList.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_razorpay);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Checkout is preloaded when the screen opens, before any payment starts.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        instructionText = findViewById(R.id.text1);
        paymentModeList = findViewById(R.id.lvPaymentModes);

        currentStep = stepFetchLock;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(AddMoneyRazorpay.this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true);
        apiRequest.execute();

        ViewUtils.tagView(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }
    }

    public void onPayAmountClick(View view) {
        // The checks run in order and stop at the first failure. For example, typing "abc" parses
        // to 0 and shows please_enter_amount. With a minimum of "500", typing "499.99" shows
        // inst_1 with 500, while "500" passes because only amounts strictly below the minimum
        // fail.
        String strAmount = FormInputHelper.getTrimmedText(amountInput);

        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        Double minimum;
        try {
            minimum = Double.parseDouble(minimumAmount);
        } catch (Exception e) {
            minimum = 0.0;
        }

        Boolean isValid = true;

        // The value is -1 both when the mode list never loaded and when no row has been tapped
        // yet.
        int pos = paymentModeList.getAdapter() == null ? -1 : ((PaymentModeAdapter)paymentModeList.getAdapter()).selectedPosition;
        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minimum) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        } else if (pos < 0) { isValid = false; AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_payment_mode)); }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The server receives the trimmed text exactly as typed, encrypted, and not the parsed
            // Double, so "100.50" is sent as "100.50".
            params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));

            ApiTask apiTask = new ApiTask(AddMoneyRazorpay.this, this, ApiUrls.CREATE_ORDER, params, this, true, 9);
            apiTask.execute();
        }
    }

    @Override
    public void onOrderIdReceived(String orderId) {
        // The amount field is read again and scaled by 100 with BigDecimal, which gives exact
        // decimals. For example "150.5" becomes 15050.0 and then "15050". "100" becomes 10000, and
        // toPlainString keeps it as "10000" after stripTrailingZeros. Unparsable text gives "0".
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        amount = amount.multiply(new BigDecimal(100));
        String strAmount = amount.stripTrailingZeros().toPlainString();

        // This relies on onPayAmountClick having refused to continue without an adapter and a
        // selected row.
        int pos = ((PaymentModeAdapter)paymentModeList.getAdapter()).selectedPosition;
        PaymentModeAdapter adapter = ((PaymentModeAdapter)paymentModeList.getAdapter());

        WalletPaymentTask walletTask;

        // The last four constructor booleans follow the order netbanking, card, upi, wallet, and
        // exactly one is true per case. Credit card (10) and debit card (11) build identical
        // tasks. An unknown code leaves walletTask null, and then nothing starts.
        switch (adapter.getItem(pos).paymentModeCode) {
            case 7: // Netbanking
                walletTask = new WalletPaymentTask(this, this, strAmount, orderId, "Add to Wallet", true, false, false, false);
                break;
            case 8: // Wallet
                walletTask = new WalletPaymentTask(this, this, strAmount, orderId, "Add to Wallet", false, false, false, true);
                break;
            case 9: // UPI
                walletTask = new WalletPaymentTask(this, this, strAmount, orderId, "Add to Wallet", false, false, true, false);
                break;
            case 10: // Credit card
                walletTask = new WalletPaymentTask(this, this, strAmount, orderId, "Add to Wallet", false, true, false, false);
                break;
            case 11: // Debit card
                walletTask = new WalletPaymentTask(this, this, strAmount, orderId, "Add to Wallet", false, true, false, false);
                break;
            default:
                walletTask = null;
        }

        if(walletTask != null) {
            walletTask.execute();
        }
    }

    public final void verifyPayment(String orderId, String paymentId, String signature) {
        // The step is set first so the verification reply reaches the second branch of onResponse.
        // The amount is re-read from the field and sent with the three Checkout values, each
        // encrypted.
        currentStep = stepVerifyPayment;
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encryptAes(orderId));
        params.put("razorpay_payment_id", AppUtils.encryptAes(paymentId));
        params.put("razorpay_signature", AppUtils.encryptAes(signature));

        new ApiRequest(AddMoneyRazorpay.this, this, ApiUrls.VERIFY_RAZORPAY_PAYMENT, params, this, true).execute();
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        // Every message starts with the error prefix. A code other than 0, 2, 3 or 6 produces the
        // prefix alone.
        String message = getResources().getString(R.string.error) + ": ";
        if (code == 0) {
            message += getResources().getString(R.string.payment_cancelled);
        } else if (code == 2) {
            message += getResources().getString(R.string.network_error);
        } else if (code == 3) {
            message += getResources().getString(R.string.invalid_options);
        } else if(code == 6) {
            message += getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(this, MessageType.ERROR, message);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // The order id, payment id and signature come from PaymentData and go to verifyPayment. If
        // reading them throws, the exception is only logged, so no verification is sent and the
        // screen stays open.
        try {
            String razorpayOrderId = paymentData.getOrderId();
            String razorpayPaymentId = paymentData.getPaymentId();
            String razorpaySignature = paymentData.getSignature();

            verifyPayment(razorpayOrderId, razorpayPaymentId, razorpaySignature);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Highlights one tapped row at a time. selectedPosition stays -1 until the first tap, which
     * onPayAmountClick treats as no mode chosen.
     */
    public class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {
        public Context context;
        public int layoutResId;
        public ArrayList<PaymentMode> items;
        public int selectedPosition = -1;

        public PaymentModeAdapter(Context context, int layoutResourceId,
                          ArrayList<PaymentMode> data) {
            super(context, layoutResourceId, data);

            this.context = context;
            this.layoutResId = layoutResourceId;
            this.items = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call and the recycled convertView is ignored, so
            // each row is fully rebound each time.
            convertView = inflater.inflate(layoutResId, null);

            ImageView image = convertView.findViewById(R.id.ivImage);
            TextView paymentMode = convertView.findViewById(R.id.tvPaymentMode);
            RelativeLayout background = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle = convertView.findViewById(R.id.triangle_layout);
            TextView tvMessage = convertView.findViewById(R.id.tvMessage);

            PaymentMode item = items.get(position);
            image.setImageResource(item.iconResId);
            paymentMode.setText(item.labelResId);
            tvMessage.setText(item.message);

            // The selected row gets the primary-colour border and the visible triangle, and all
            // other rows get the gray border with the triangle hidden.
            if (selectedPosition == position) {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the position and then calling notifyDataSetChanged redraws every
                    // row, so the previously selected row loses its highlight.
                    selectedPosition = position;
                    PaymentModeAdapter.this.notifyDataSetChanged();
                }
            });

            ViewUtils.tagView(convertView);

            return convertView;
        }
    }

    /**
     * Describes one list entry. paymentModeCode is the value switched on in onOrderIdReceived, and
     * message is the server text shown in the row's tvMessage.
     */
    public class PaymentMode {

        public int paymentModeCode;
        public int iconResId;
        public int labelResId;
        public String message;

        public PaymentMode(int paymentModeCode, int iconResId, int labelResId, String message) {
            this.paymentModeCode = paymentModeCode;
            this.iconResId = iconResId;
            this.labelResId = labelResId;
            this.message = message;
        }
    }
}
