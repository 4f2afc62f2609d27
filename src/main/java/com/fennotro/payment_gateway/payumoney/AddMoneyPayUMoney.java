/*
 * Sets up an add-money screen for PayUMoney: on start it fetches a limit from the server, shows
 * it, and then checks each entered amount against it before payment starts. onResponse uses
 * requestState to tell which reply has arrived, and the limit it stores in maxLimit is read on
 * each pay click. A valid amount goes to PayUMoneyPayment together with the paymentMode taken from
 * the launching intent.
 */
package com.fennotro.payment_gateway.payumoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class AddMoneyPayUMoney extends AppCompatActivity implements ResponseListener2 {
    public EditText amountInput;
    public Button payButton;
    public TextView statusText;
    /**
     * Stays 0 when the launching intent has no "paymentMode" extra.
     */
    public int paymentMode = 0;

    /**
     * Stays "" until the limit reply is parsed, and parsing "" gives 0, so before that reply any
     * positive amount passes validation.
     */
    public String maxLimit = "";

    /**
     * Tells onResponse how to read the next reply; it must be set before each request is sent.
     */
    public Integer requestState = 0;
    public final Integer fetchLimitState = 1;
    public final Integer payState = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pay_umoney);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);

        Intent intent = getIntent();
        if(intent.hasExtra("paymentMode")) {
            paymentMode = intent.getIntExtra("paymentMode", 0);
        }

        // Set before the request so that its reply is parsed as the limit.
        requestState = fetchLimitState;
        HashMap<String, String> data = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FETCH_FUND_LIMIT, data, AddMoneyPayUMoney.this, true).execute();

        ViewUtils.setupView(payButton);
    }

    public void onPayAmountClick(View v) {
        Boolean isValid;
        String amountStr = FormInputHelper.getTrimmedText(amountInput);
        Double amount;

        // Empty or non-numeric input becomes 0.0 and then fails the first check below with "please
        // enter amount".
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

        // The fetched value acts as a lower bound. With maxLimit "100": 0 or -5 gives "please
        // enter amount", 50 gives the inst_1 error showing 100, and 100 or 150 passes.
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
            // The trimmed field text is passed rather than the parsed double, so "100.50" goes on
            // exactly as typed.
            new PayUMoneyPayment(this, this, FormInputHelper.getTrimmedText(amountInput), paymentMode).fetchPaymentParams();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(requestState.compareTo(fetchLimitState) == 0) {
            try {
                JSONObject object = new JSONObject(response);

                BigDecimal limit;
                try {
                    // A missing or non-numeric "fund_request_lock" gives zero rather than aborting
                    // the parse.
                    limit = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    limit = BigDecimal.ZERO;
                }

                // Normalises the text shown and compared, so "500.00" becomes "500" and "1000"
                // stays "1000" instead of "1E+3".
                maxLimit = limit.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the JSON failed to parse, in which case it shows the previous
            // maxLimit, which starts as "".
            statusText.setText(getResources().getString(R.string.inst_1, maxLimit));
        } else if(requestState.compareTo(payState) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                // Only status "1" counts as success: the activity then returns RESULT_OK and
                // closes. Any other status shows the server's "message" text.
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
