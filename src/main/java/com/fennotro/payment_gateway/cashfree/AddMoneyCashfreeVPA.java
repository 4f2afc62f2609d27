package com.fennotro.payment_gateway.cashfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import app.listener.TokenListener;
import app.listener.VpaListener;

import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.ValidationUtils;

public class AddMoneyCashfreeVPA extends AppCompatActivity implements ResponseListener2, TokenListener, VpaListener {

    public String fundLockAmount = "";
    public TextView fundLockView, vpaView;
    public EditText amountField;
    public Button payButton;
    public Integer requestType = 0;
    /**
     * This is the only tracked request type; onResponse handles nothing else.
     */
    public final Integer FUND_LOCK_REQUEST = 1;

    public String vpaAddress = "", token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_vpa);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        fundLockView = (TextView) findViewById(R.id.text1);
        vpaView = (TextView) findViewById(R.id.tvVPA);

        ViewUtils.setupButtons(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("vpa")) {
            vpaAddress = intent.getStringExtra("vpa");
            // The literal text "null" is treated like a missing VPA and triggers the lookup.
            // Without a "vpa" extra, no lookup starts and vpaView keeps its layout text.
            if (vpaAddress.equals("") || vpaAddress.equals("null")) {
                new ApiTask(this, this, ApiUrls.CASHFREE_VPA, new HashMap<>(), this, true, 7).execute();
            } else {
                vpaView.setText(vpaAddress);
            }

            if(intent.hasExtra("isDMT")) {
                intent.getBooleanExtra("isDMT", false);
            }
        }

        requestType = FUND_LOCK_REQUEST;
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        new ApiRequest(AddMoneyCashfreeVPA.this, this, ApiUrls.FUND_REQUEST_LOCK, nameValuePairs, this, true).execute();
    }

    public void onPayAmountClick(View view) {
        String amount = FormInputHelper.getTrimmedText(amountField);

        Boolean blnReady;
        Double amountValue, fundLockAmountValue;

        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception e) {
            amountValue = 0.0;
        }

        try {
            fundLockAmountValue = Double.parseDouble(fundLockAmount);
        } catch (Exception e) {
            fundLockAmountValue = 0.0;
        }

        // An amount that is unparsable or not positive is rejected, as is one below the fund-lock
        // minimum. Once those pass, an empty VPA view blocks payment with a toast.
        if (amountValue.compareTo(0.0) <= 0) {
            blnReady = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amountValue.compareTo(fundLockAmountValue) < 0) {
            blnReady = false;
            amountField.setError(getResources().getString(R.string.inst_1, fundLockAmount));
            amountField.requestFocus();
        } else {
            if (ValidationUtils.isTextEqual(vpaView, "")) {
                blnReady = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.vpa_not_found));
            } else {
                blnReady = true;
            }
        }

        if (blnReady) {
            // Builds a UPI deep link with pa (payee VPA), pn (the user's full name) and am (the
            // trimmed amount), all taken from the screen at click time.
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaView.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", amountField.getText().toString().trim())
                    .build();

            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(uri);

            Intent chooserIntent = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

            // If no installed app can handle the chooser, a warning toast is shown instead of
            // launching. Request code 0 is the one onActivityResult checks.
            if (null != chooserIntent.resolveActivity(getPackageManager()))
                startActivityForResult(chooserIntent, 0);
            else {
                Integer messageType = MessageType.WARNING;
                AppUtils.showToast(this, messageType, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    @Override
    public void onTokenReceived(String token) {
        this.token = token;
        HashMap<String, String> nameValuePairs = new HashMap<String, String>();
        // The token is encrypted before being posted to CASHFREE_VPA_TOKEN.
        nameValuePairs.put("token", AppUtils.encryptAes(this.token));
        new ResponseHandler(this, this, ApiUrls.CASHFREE_VPA_TOKEN, nameValuePairs, this, true, 11).send();
    }

    @Override
    public void onVpaReceived(String vpa) {
        vpaView.setText(vpa);
    }


    // UPI apps return the result as key=value pairs joined by '&'
    public final void checkUpiResponse(ArrayList<String> approvalResponses) {
        // A null response is replaced by "discard", which has no "=", so status stays empty and
        // the screen stays open.
        String status = "";
        String response = approvalResponses.get(0);
        if(response == null) response = "discard";
        String payload[] = response.split("&");
        // Keys are matched without regard to case, and the last "status" pair wins. Pieces with no
        // value are skipped. For example, "txnId=9&Status=SUCCESS" yields "success".
        for (int i = 0; i < payload.length; i++) {
            String responseKeyPair[] = payload[i].split("=");
            if(responseKeyPair.length >= 2) {
                String key = responseKeyPair[0].toLowerCase();

                String paramStatus = "Status";

                if (key.equals(paramStatus.toLowerCase())) {
                    status = responseKeyPair[1].toLowerCase();
                }
            }
        }
        // Only "success" or "submitted" closes the screen; any other status, or none at all,
        // leaves it open.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        JSONObject jObj;
        // Error replies are ignored, so the minimum stays "" and the checks treat it as 0.
        if (!isError) {
            if (requestType.compareTo(FUND_LOCK_REQUEST) == 0) {
                try {
                    jObj = new JSONObject(response);
                    BigDecimal rawAmount;
                    try {
                        rawAmount = new BigDecimal(jObj.getString("fund_request_lock"));
                    } catch (Exception e) {
                        rawAmount = BigDecimal.ZERO;
                    }

                    fundLockAmount = rawAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fundLockView.setText(getResources().getString(R.string.inst_1, fundLockAmount));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only results for request code 0 are handled, and only with RESULT_OK or result code 11.
        // A null intent is passed on as "nothing", which holds no status and leaves the screen
        // open.
        if (requestCode == 0
                && (Activity.RESULT_OK == resultCode || resultCode == 11)) {
            if (intent != null) {
                String response = intent.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(response);
                checkUpiResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                checkUpiResponse(dataList);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
