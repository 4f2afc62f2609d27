/*
 * Adds money to the wallet through Razorpay Checkout without a list for choosing a payment mode.
 * onCreate fetches the minimum amount, and onPayAmountClick checks the entered amount and requests
 * an order. onOrderIdReceived passes the order id on with PAYMENT_GATEWAY_METHODS.
 * onPaymentModesLoaded, given the mode flags and an order id, starts WalletPaymentTask. Checkout
 * success goes through verifyPayment, and onResponse branches on currentStep for the lock and
 * verification replies. dmtMode, read from the isDMT extra, adds a field to the verification
 * request.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import app.util.ValidationUtils;

import common.PaymentMenuTask;
import app.payment.PaymentModesListener;
import payment.WalletPaymentTask;
import app.payment.upi.OrderIdListener;

import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class RazorpayAddMoney extends AppCompatActivity implements ResponseListener2, OrderIdListener,
        PaymentModesListener, PaymentResultWithDataListener {

    public EditText amountInput;
    public Button payButton;
    public TextView instructionText;
    public String minimumAmount = "";
    /**
     * Only two steps are handled, and each request sets the step before it is sent.
     */
    public Integer currentStep = 0;
    public final Integer stepFetchLock = 7, stepVerifyPayment = 1;
    /**
     * Stays false unless the isDMT extra is present and true. Only verifyPayment reads it.
     */
    public Boolean dmtMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        instructionText = findViewById(R.id.text1);

        currentStep = stepFetchLock;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(RazorpayAddMoney.this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true);
        apiRequest.execute();

        ViewUtils.tagView(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT"))
            dmtMode = intent.getBooleanExtra("isDMT", false);
    }

    public void onPayAmountClick(View view) {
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

        // There is no payment-mode check here, only the positive and minimum tests. For example,
        // with a minimum of "250", typing "249" fails and "250" passes.
        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minimum) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putTextIntoMap(amountInput, params, "amount");
            // PaymentMenuTask.DEFAULT is sent as its string form, encrypted, under txn_type.
            params.put("txn_type", AppUtils.encryptAes(PaymentMenuTask.DEFAULT.toString()));

            ApiTask apiTask = new ApiTask(RazorpayAddMoney.this, this, ApiUrls.CREATE_ORDER, params, this, true, 9);
            apiTask.execute();
        }
    }

    @Override
    public void onPaymentModesLoaded(Boolean netbanking, Boolean card, Boolean upi,
                                     Boolean wallet, String orderId, Boolean creditCard) {
        // The amount field is read again and scaled by 100: "75.25" becomes "7525" and "20"
        // becomes "2000". Unparsable text gives "0". The netbanking, card, upi and wallet flags go
        // to WalletPaymentTask in that order.
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        amount = amount.multiply(new BigDecimal(100));
        String strAmount = amount.stripTrailingZeros().toPlainString();

        new WalletPaymentTask(this, this, strAmount, orderId,
                "Add to Wallet", netbanking, card, upi, wallet).execute();
    }

    @Override
    public void onOrderIdReceived(String orderId) {
        // The order id is passed on with PAYMENT_GATEWAY_METHODS, an empty parameter map and this
        // activity. currentStep is not changed here.
        new z0_2(this, this, ApiUrls.PAYMENT_GATEWAY_METHODS, new HashMap<>(), this, true, orderId, 2).a();
    }

    public final void verifyPayment(String orderId, String paymentId, String signature) {
        currentStep = stepVerifyPayment;
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encryptAes(orderId));
        params.put("razorpay_payment_id", AppUtils.encryptAes(paymentId));
        params.put("razorpay_signature", AppUtils.encryptAes(signature));

        // Only in dmtMode is fund_request_type added, with the encrypted value "2". Otherwise the
        // key is omitted.
        if (dmtMode) params.put("fund_request_type", AppUtils.encryptAes("2"));

        new ApiRequest(RazorpayAddMoney.this, this, ApiUrls.VERIFY_RAZORPAY_PAYMENT, params, this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // This branch uses the same zero fallbacks as elsewhere. No further request follows it, so
        // the screen then waits for the pay button.
        if (currentStep.compareTo(stepFetchLock) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                BigDecimal minimum;
                try {
                    minimum = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    minimum = BigDecimal.ZERO;
                }

                minimumAmount = minimum.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            instructionText.setText(getResources().getString(R.string.inst_1, minimumAmount));
        } else if (currentStep.compareTo(stepVerifyPayment) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status of exactly "1" closes the screen with a success toast. Any other
                // status shows the server message, and a reply that cannot be parsed is only
                // logged.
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
        }
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        // Codes 0, 2, 3 and 6 add a specific reason. Any other code shows the error prefix alone.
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
        // The three Checkout values go to verifyPayment. If reading them throws, nothing is
        // verified and the screen stays open.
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
}
