/*
 * Lets the user add money over UPI: on start it asks the backend for the account's VPA and, unless
 * the caller passed a fixed amount, then for an amount limit; the pay button checks the amount and
 * launches any UPI app through a chooser. Both backend requests share onResponse, so
 * pendingRequest is set before each execute to pick the branch that handles the reply. The payment
 * result comes back in onActivityResult, which passes the UPI app's response string to
 * handlePaymentResult; a "success" or "submitted" status closes the screen.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.payment.upi.UpiPaymentCompletionHandler;
import app.payment.upi.UpiPaymentRetryHandler;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ViewUtils;

import app.dialog.ConfirmDialog;
import helpers.TextHelper;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class RazorpayAddMoneyUPI extends AppCompatActivity implements ResponseListener2 {

    public EditText amountInput;
    public Button payButton;
    /**
     * Holds the limit as a plain string from the limit response; it stays "" when a fixed amount
     * is passed in, because the limit request is then never sent.
     */
    public String maxAmount = "";
    public TextView limitText, vpaText;
    public LinearLayout minLimitLayout, maxLimitLayout;

    /**
     * Says which request the next onResponse belongs to. It must be set before each execute,
     * because both requests share this listener.
     */
    public Integer pendingRequest = 0;
    /**
     * compareTo is used against these so the Integer values are compared, not the object
     * references.
     */
    public final Integer REQUEST_LIMIT = 1, REQUEST_VPA = 2;

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if (pendingRequest.compareTo(REQUEST_LIMIT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    BigDecimal fundRequestLock;
                    try {
                        // A missing or unparseable field falls back to zero, so the limit text
                        // then shows "0".
                        fundRequestLock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        fundRequestLock = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros drops padding before display, so "1500.50" becomes
                    // "1500.5".
                    maxAmount = fundRequestLock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if parsing the JSON failed, showing whatever maxAmount already held
                // (initially "").
                limitText.setText(getResources().getString(R.string.inst_1, maxAmount));
            } else if (pendingRequest.compareTo(REQUEST_VPA) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equals("1")) {
                        String vpa = jsonObject.getString("vpa");
                        vpaText.setText(vpa);

                        Intent intent = getIntent();
                        // With a fixed amount the input is locked and the limit rows hidden;
                        // maxAmount stays "", so onPayAmountClick parses it as 0.0 and the limit
                        // check passes for any positive amount.
                        if (intent.hasExtra("Amount")) {
                            String amount = intent.getStringExtra("Amount");
                            amountInput.setText(amount);
                            minLimitLayout.setVisibility(View.GONE);
                            maxLimitLayout.setVisibility(View.GONE);
                            amountInput.setEnabled(false);
                        } else {
                            // Must be switched before execute, because this same listener receives
                            // the limit reply.
                            pendingRequest = REQUEST_LIMIT;
                            HashMap<String, String> jsonParams = new HashMap<>();
                            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK, jsonParams, this, true);
                            apiRequest.execute();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        // A non-"1" status shows the server message in a non-cancellable dialog
                        // whose buttons go to the retry and completion handlers.
                        DialogButton okButton = new DialogButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new UpiPaymentRetryHandler(this));
                        DialogButton cancelButton = new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new UpiPaymentCompletionHandler(this));
                        ConfirmDialog confirmDialog = new ConfirmDialog(this, getResources().getString(R.string.error), message, false, okButton, cancelButton, -111, null);
                        confirmDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onPayAmountClick(View v) {
        String amount = FormInputHelper.getTrimmedText(amountInput);
        boolean isValid;
        Double enteredAmount;

        try {
            // Empty or non-numeric text becomes 0.0 and so fails the first check with the "enter
            // amount" error.
            enteredAmount = Double.parseDouble(amount);
        } catch (Exception e) {
            enteredAmount = 0.0;
        }

        Double maxLimit;
        try {
            maxLimit = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maxLimit = 0.0;
        }

        if(enteredAmount.compareTo(0.0) <= 0) {
            isValid = false;

            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }else if(enteredAmount.compareTo(maxLimit) < 0) {
            isValid = false;

            amountInput.setError(getResources().getString(R.string.inst_1, maxAmount));
            amountInput.requestFocus();
        } else {
            // A blank VPA label means the VPA request failed or has not returned, so there is no
            // payee to pay.
            if(TextHelper.isBlank(vpaText, "")) {
                isValid = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.vpa_not_found));
            } else
                isValid = true;
        }

        if(isValid) {
            // The "am" parameter takes the trimmed text as typed, not the parsed Double, so
            // "100.50" is sent as entered.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaText.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", amountInput.getText().toString().trim())
                    .build();

            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);

            //Choose App
            Intent intent = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

            // The chooser is checked for a handler first, so a device with no UPI app gets a
            // warning instead of a crash.
            if (null != intent.resolveActivity(getPackageManager())) {
                // Request code 0 is the one onActivityResult matches.
                startActivityForResult(intent, 0);
            } else {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    public final void handlePaymentResult(ArrayList<String> response) {
        String first = response.get(0);
        // A null response becomes "discard", which has no '=' pair, so status stays "" and the
        // screen stays open.
        String[] resArray = (first == null ? "discard" : first).split("&");

        String status = "";

        // The UPI app answers with "key=value" pairs joined by '&'
        for (int i = 0; i < resArray.length; i++) {
            // Only the first two parts are used, and the key is matched case-insensitively; for
            // "txnId=abc&Status=SUCCESS" the status becomes "success" and the activity finishes.
            String[] keyValuePair = resArray[i].split("=");
            if (keyValuePair.length >= 2) {
                if (keyValuePair[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = keyValuePair[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //when payment is done this is the call back method
        if (requestCode == 0 && (RESULT_OK == resultCode || resultCode == 11)) {
            if (data != null) {
                String response = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(response);

                handlePaymentResult(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                // With no result intent, "nothing" is passed, which yields no status, so the
                // screen stays open.
                dataList.add("nothing");
                handlePaymentResult(dataList);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money_upi);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        limitText = findViewById(R.id.text1);
        vpaText = findViewById(R.id.tvVPA);

        minLimitLayout = findViewById(R.id.minLimitLayout);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);

        ViewUtils.applyButtonStyle(payButton);

        boolean isDMT = false;
        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // The VPA request goes first; the limit request is chained from its reply in onResponse.
        pendingRequest = REQUEST_VPA;
        HashMap<String, String> jsonParams = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.RAZORPAY_VPA, jsonParams, this, true);
        apiRequest.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
