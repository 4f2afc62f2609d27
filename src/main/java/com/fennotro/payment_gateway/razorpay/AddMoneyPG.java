/*
 * Runs the add-money flow through Razorpay Checkout. onCreate preloads Checkout and fetches a
 * limit, which onResponse stores for the amount check in onPayAmountClick. A valid amount is sent
 * as a payment request. onPaymentModesLoaded converts the amount to the smallest currency unit and
 * starts WalletPaymentTask. When Razorpay reports success, submitPayment posts the order, payment
 * and signature for verification, and a reply with status "1" closes the screen with RESULT_OK.
 * onOrderCreated keeps the server's payment id, which submitPayment sends along.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.assetpacks.z0_2;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.api.response.ResponseHandler;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.payment.PaymentModesListener;
import app.payment.upi.PaymentOrderListener;
import payment.WalletPaymentTask;
import payment.TransactionType;
import app.util.ValidationUtils;

public class AddMoneyPG extends AppCompatActivity implements ResponseListener2, PaymentModesListener, PaymentResultWithDataListener, PaymentOrderListener {
    public EditText amountInput;
    public Button payButton;
    public TextView statusText;

    public String maxLimit = "";
    public String limitText = "";

    public Integer requestState = 0;
    /**
     * Only equality with requestState matters, so the numbers themselves carry no meaning.
     */
    public final Integer fetchLimitState = 7;
    public final Integer payState = 1;

    public String paymentId = "";

    /**
     * Set from the "isDMT" extra; when true, verification also sends fund_request_type "2".
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Warms up Razorpay Checkout so that opening it later is faster.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);
        TextView status2Text = findViewById(R.id.text2);
        LinearLayout maxLimitLayout = findViewById(R.id.maxLimitLayout);
        maxLimitLayout.setVisibility(View.GONE);

        requestState = fetchLimitState;
        HashMap<String, String> data = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FETCH_FUND_LIMIT, data, AddMoneyPG.this, true).execute();

        ViewUtils.setupView(payButton);

        // Reading this after the fetch has started is fine, because isDmt is first used in
        // submitPayment.
        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    public void onPayAmountClick(View v) {
        Boolean isValid;
        String amountStr = FormInputHelper.getTrimmedText(amountInput);
        Double amount;

        try {
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            amount = 0.0;
        }

        Double maxLessAmt;
        try {
            maxLessAmt = Double.parseDouble(maxLimit);
        } catch (Exception e) {
            maxLessAmt = 0.0;
        }

        Double maxLimitAmt;
        try {
            maxLimitAmt = Double.parseDouble(limitText);
        } catch (Exception e) {
            maxLimitAmt = 0.0;
        }

        // Same rule as the PayUMoney screen: the amount must be positive and at least maxLimit, so
        // with maxLimit "200", 150 is rejected and 200 is accepted.
        if (amount.compareTo(0D) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(maxLessAmt) >= 0) {
            isValid = true;
        } else {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, maxLimit));
            amountInput.requestFocus();
        }

        if(isValid) {
            HashMap<String, String> data = new HashMap<>();
            ValidationUtils.putTextIntoMap(amountInput, data, "amount");
            // Only txn_type is encrypted here; the amount goes in through ValidationUtils under
            // "amount".
            data.put("txn_type", AppUtils.encryptAes(TransactionType.ADD_MONEY.toString()));

            new ResponseHandler(this, this, ApiUrls.PAYMENT_REQUEST, data, AddMoneyPG.this, true, 12).send();
        }
    }

    @Override
    public void onPaymentModesLoaded(Boolean isUPIEnabled, Boolean isCardEnabled, Boolean isNetBankingEnabled, Boolean isWalletEnabled, String contact, Boolean isRP) {
        BigDecimal amt;
        try {
            // The field is parsed again, so an edit made after the request changes the charged
            // amount. Unparseable text gives zero. For example, "150.5" becomes "15050" and
            // "100.00" becomes "10000".
            amt = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }

        // Checkout expects the amount in the smallest currency unit
        String finalAmount = amt.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        new WalletPaymentTask(this, this, finalAmount, contact, "Add to Wallet", isUPIEnabled, isCardEnabled, isNetBankingEnabled, isWalletEnabled).execute();
    }

    /**
     * Sends the checkout result to the server for verification. payState is set first so the reply
     * is handled as the verification. The amount is read again from the field, so the field must
     * still hold the paid value. this.paymentId is "" unless onOrderCreated ran first.
     */
    public final void submitPayment(String orderId, String paymentId, String signature) {
        requestState = payState;
        HashMap<String, String> data = new HashMap<>();
        data.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        // Each value is encrypted on its own, and the parameter paymentId is Razorpay's id, kept
        // apart from the server-side this.paymentId.
        data.put("razorpay_order_id", AppUtils.encryptAes(orderId));
        data.put("razorpay_payment_id", AppUtils.encryptAes(paymentId));
        data.put("razorpay_signature", AppUtils.encryptAes(signature));
        data.put("payment_id", AppUtils.encryptAes(this.paymentId));

        if(isDmt) {
            data.put("fund_request_type", AppUtils.encryptAes("2"));
        }

        new ApiRequest(this, this, ApiUrls.PAYMENT_VERIFY, data, AddMoneyPG.this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(requestState.compareTo(fetchLimitState) == 0) {
            try {
                JSONObject object = new JSONObject(response);

                BigDecimal limit;
                try {
                    // A missing or non-numeric "fund_request_lock" falls back to zero.
                    limit = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    limit = BigDecimal.ZERO;
                }

                // Normalises the limit text, so "500.00" becomes "500" and "1000" stays "1000"
                // instead of "1E+3".
                maxLimit = limit.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the JSON failed to parse, showing the old maxLimit text.
            statusText.setText(getResources().getString(R.string.inst_1, maxLimit));
        } else if(requestState.compareTo(payState) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                // Only status "1" closes the screen with RESULT_OK; any other status shows the
                // server's "message".
                if(status.equals("1")) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = object.getString("message");
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String error = getResources().getString(R.string.error) + ": ";
        // Codes 2, 3, 0 and 6 each add a specific message. Any other code leaves only the "Error:
        // " prefix in the toast.
        if (i == 2) {
            error += getResources().getString(R.string.network_error);
        } else if (i == 3) {
            error += getResources().getString(R.string.invalid_options);
        } else if (i == 0) {
            error += getResources().getString(R.string.payment_cancelled);
        } else if (i == 6) {
            error += getResources().getString(R.string.tls_error);
        }

        AppUtils.showToast(this, MessageType.ERROR, error);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // If reading paymentData or sending the verification throws, the exception is only
            // printed and the user sees nothing.
            submitPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onOrderCreated(String orderId, String paymentId, String message) {
        // Stored so that a later submitPayment sends it as "payment_id"; until this runs that
        // field is "".
        this.paymentId = paymentId;
        new z0_2(this, this, ApiUrls.PAYMENT_ID_REQUEST, new HashMap<>(), AddMoneyPG.this, true, orderId, 2).a();
    }
}
