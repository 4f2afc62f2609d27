/*
 * Screen for requesting money by UPI collect: the user picks or types an amount and enters a UPI
 * ID, and the request is posted to the collect-pay endpoint. When the reply has status "1", the
 * amount, the UPI ID and the returned app and img values go to PaymentCountdown and this screen
 * closes. The shared requestType field must be set before each ApiRequest is executed, because
 * onResponse uses it alone to decide how to parse the reply. minAmount is filled from a server
 * reply and later read by onPayAmountClick as the lower bound. A gateway result that comes back
 * through onActivityResult is parsed by handleGatewayResult, which closes the screen on success.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.compat.AppGlobals;

public class CollectPayRequest extends AppCompatActivity implements ResponseListener2 {

    /**
     * One tappable card per preset amount, each with a rupee label and an amount label; every
     * recolor call passes a card together with its own two labels.
     */
    public RoundRectView card500;

    public RoundRectView card1000;

    public RoundRectView card1500;

    public RoundRectView card2000;

    public RoundRectView card3000;

    public RoundRectView card4000;

    public RoundRectView card5000;

    public RoundRectView card10000;

    /**
     * The text of each amount label is what the matching card click handler copies into
     * amountInput, so the label decides the value that gets submitted.
     */
    public TextView rupee500Label;

    public TextView amount500Label;

    public TextView rupee1000Label;

    public TextView amount1000Label;

    public TextView rupee1500Label;

    public TextView amount1500Label;

    public TextView rupee2000Label;

    public TextView amount2000Label;

    public TextView rupee3000Label;

    public TextView amount3000Label;

    public TextView rupee4000Label;

    public TextView amount4000Label;

    public TextView rupee5000Label;

    public TextView amount5000Label;

    public TextView rupee10000Label;

    public TextView amount10000Label;

    /**
     * Each edit here drives card highlighting through the TextWatcher set up in onCreate; the
     * field is disabled when the amount arrives as an intent extra.
     */
    public EditText amountInput;

    public EditText upiIdInput;

    public Button payButton;

    public TextView fundLockText;

    public TextView minMaxText;

    public LinearLayout maxLimitLayout;

    public LinearLayout minLimitLayout;

    public LinearLayout denominationLayout;

    /**
     * Kept as strings in the form shown to the user and empty until a reply arrives;
     * onPayAmountClick treats an empty or unparseable value as 0.0, so with no minimum loaded any
     * positive amount passes.
     */
    public String minAmount = "", maxAmount = "";
    /**
     * Tag of the request in flight; onResponse branches on it, so it is assigned just before each
     * execute(). The starting value 0 matches no branch.
     */
    public Integer requestType = 0;
    /**
     * The tags are compared with compareTo in onResponse, so each must keep a distinct value.
     */
    public final Integer TYPE_LOCK_LIMIT = 7, TYPE_SUBMIT = 1, TYPE_PAYMENT_MODES = 2;
    /**
     * Read from the isDMT extra; when true, the submit payload gains an encrypted
     * fund_request_type entry.
     */
    public Boolean isDmt = false;

    /**
     * Highlights one card by painting its border and both labels in color_2. Callers pass the
     * amount label before the rupee label, which has no effect because all three views receive the
     * same color.
     */
    public final void selectDenomination(RoundRectView cardView, TextView rupeeTextView, TextView amountTextView) {
        cardView.setBorderColor(AppGlobals.ColorResolver.getColor(this, R.color.color_2));
        rupeeTextView.setTextColor(AppGlobals.ColorResolver.getColor(this, R.color.color_2));
        amountTextView.setTextColor(AppGlobals.ColorResolver.getColor(this, R.color.color_2));
    }

    /**
     * Counterpart of selectDenomination that resets the border and both labels to black.
     */
    public final void deselectDenomination(RoundRectView cardView, TextView rupeeTextView, TextView amountTextView) {
        cardView.setBorderColor(AppGlobals.ColorResolver.getColor(this, android.R.color.black));
        rupeeTextView.setTextColor(AppGlobals.ColorResolver.getColor(this, android.R.color.black));
        amountTextView.setTextColor(AppGlobals.ColorResolver.getColor(this, android.R.color.black));
    }

    /**
     * Single callback for every ApiRequest started here. Error responses are ignored entirely;
     * otherwise requestType picks which reply shape to parse.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            if(requestType.compareTo(TYPE_LOCK_LIMIT) == 0){
                try {
                    JSONObject object = new JSONObject(response);
                    BigDecimal fundLockLimit;
                    // A missing or non-numeric fund_request_lock falls back to zero, so the
                    // minimum becomes "0" instead of keeping a stale value.
                    try {
                        String fundLockString = object.getString("fund_request_lock");
                        fundLockLimit = new BigDecimal(fundLockString);
                    } catch (Exception e){
                        fundLockLimit = BigDecimal.ZERO;
                    }
                    // Normalizes the number for display: "1000.00" strips to 1E+3 and prints as
                    // "1000", and "500.50" prints as "500.5".
                    minAmount = fundLockLimit.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the reply was not valid JSON, in which case it shows whatever
                // minAmount already held.
                fundLockText.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if(requestType.compareTo(TYPE_SUBMIT) == 0){
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    // Only a status of exactly "1" counts as success. Any other value shows a
                    // failure toast, while a reply lacking status or app throws JSONException and
                    // is only logged.
                    if(status.equals("1")){
                        JSONObject jsonObject = json.getJSONObject("app");
                        String app = jsonObject.getString("app");
                        String img = jsonObject.getString("img");
                        // The amount and UPI ID are re-read from the fields when the reply
                        // arrives. finish() removes this screen, so going back from the countdown
                        // does not return here.
                        Intent i = new Intent(this, PaymentCountdown.class);
                        i.putExtra("Amount", amountInput.getText().toString().trim());
                        i.putExtra("UPIID", upiIdInput.getText().toString().trim());
                        i.putExtra("app", app);
                        i.putExtra("img", img);
                        startActivity(i);
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.FAILURE, getResources().getString(R.string.failed_to_send_collect_pay_request));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(TYPE_PAYMENT_MODES) == 0) {
                try {
                    // The reply is an array of payment modes. The first entry whose payment_mode
                    // is "5" supplies both limits and ends the loop; if none matches, the earlier
                    // limits stay.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String paymentMode = object.getString("payment_mode");
                        // These locals shadow the fields of the same names, which is why the
                        // assignment below uses this.
                        String minAmount = object.getString("min_amount");
                        String maxAmount = object.getString("max_amount");
                        if (paymentMode.equals(String.valueOf(5))) {
                            this.minAmount = minAmount;
                            this.maxAmount = maxAmount;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both texts are refreshed even if parsing stopped partway.
                fundLockText.setText(getResources().getString(R.string.inst_1, minAmount));
                minMaxText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    /**
     * Binds all views, hides the denomination row and the max-limit row, and wires the amount
     * watcher. It then either takes a fixed amount from the intent or asks the server for the
     * fund-lock minimum.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        fundLockText = findViewById(R.id.text1);
        denominationLayout = findViewById(R.id.denominationLayout);
        card500 = findViewById(R.id.view500);
        card1000 = findViewById(R.id.view1000);
        card1500 = findViewById(R.id.view1500);
        card2000 = findViewById(R.id.view2000);
        card3000 = findViewById(R.id.view3000);
        card4000 = findViewById(R.id.view4000);
        card5000 = findViewById(R.id.view5000);
        card10000 = findViewById(R.id.view10000);
        rupee500Label = findViewById(R.id.tvRupee500);
        amount500Label = findViewById(R.id.tvAmount500);
        rupee1000Label = findViewById(R.id.tvRupee1000);
        amount1000Label = findViewById(R.id.tvAmount1000);
        rupee1500Label = findViewById(R.id.tvRupee1500);
        amount1500Label = findViewById(R.id.tvAmount1500);
        rupee2000Label = findViewById(R.id.tvRupee2000);
        amount2000Label = findViewById(R.id.tvAmount2000);
        rupee3000Label = findViewById(R.id.tvRupee3000);
        amount3000Label = findViewById(R.id.tvAmount3000);
        rupee4000Label = findViewById(R.id.tvRupee4000);
        amount4000Label = findViewById(R.id.tvAmount4000);
        rupee5000Label = findViewById(R.id.tvRupee5000);
        amount5000Label = findViewById(R.id.tvAmount5000);
        rupee10000Label = findViewById(R.id.tvRupee10000);
        amount10000Label = findViewById(R.id.tvAmount10000);
        upiIdInput = findViewById(R.id.txtUPIID);
        minMaxText = findViewById(R.id.text2);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        minLimitLayout = findViewById(R.id.minLimitLayout);

        denominationLayout.setVisibility(View.GONE);
        maxLimitLayout.setVisibility(View.GONE);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String amount = FormInputHelper.getTrimmedText(amountInput);
                Double enteredAmount;
                try {
                    enteredAmount = Double.parseDouble(amount);
                } catch (Exception e){
                    enteredAmount = 0.0;
                }
                if (enteredAmount.compareTo(500.0) == 0) {
                        selectAmount500();
                } else if (enteredAmount.compareTo(1000.0) == 0) {
                    selectAmount1000();
                } else if (enteredAmount.compareTo(1500.0) == 0) {
                    selectAmount1500();
                } else if (enteredAmount.compareTo(2000.0) == 0) {
                    selectAmount2000();
                } else if (enteredAmount.compareTo(3000.0) == 0) {
                    selectAmount3000();
                } else if (enteredAmount.compareTo(4000.0) == 0) {
                    selectAmount4000();
                } else if (enteredAmount.compareTo(5000.0) == 0) {
                    selectAmount5000();
                } else if (enteredAmount.compareTo(10000.0) == 0) {
                    selectAmount10000();
                } else {
                    // Any amount that is not exactly a preset, for example 1200, clears every
                    // highlight.
                    deselectDenomination(card500, amount500Label, rupee500Label);
                    deselectDenomination(card1000, amount1000Label, rupee1000Label);
                    deselectDenomination(card1500, amount1500Label, rupee1500Label);
                    deselectDenomination(card2000, amount2000Label, rupee2000Label);
                    deselectDenomination(card3000, amount3000Label, rupee3000Label);
                    deselectDenomination(card4000, amount4000Label, rupee4000Label);
                    deselectDenomination(card5000, amount5000Label, rupee5000Label);
                    deselectDenomination(card10000, amount10000Label, rupee10000Label);
                }
            }
        });

        ViewUtils.setupButton(payButton);

        Intent intent = getIntent();
        // The hasExtra guard keeps the default false when the extra is absent.
        if(intent.hasExtra("isDMT")) isDmt = intent.getBooleanExtra("isDMT", false);
        // A preset amount locks the field and hides the minimum row. No fund-lock request is sent,
        // so minAmount stays empty and the minimum check in onPayAmountClick uses 0.0.
        if(intent.hasExtra("Amount")){
            String amount = intent.getStringExtra("Amount");
            amountInput.setText(amount);
            minLimitLayout.setVisibility(View.GONE);
            amountInput.setEnabled(false);
        } else {
            // The tag is set before execute so onResponse reads the reply as the fund-lock limit;
            // the request carries no parameters.
            requestType = TYPE_LOCK_LIMIT;
            HashMap<String, String> hashMap = new HashMap<>();
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK_URL, hashMap, this, Boolean.TRUE);
            apiRequest.execute();
        }
    }

    public void onPayAmountClick(View v) {
        // Checks run in a fixed order: UPI ID first, then a positive amount, then the minimum.
        // Only the first failing field gets an error and focus.
        String amount = FormInputHelper.getTrimmedText(amountInput);
        Double enteredAmount;
        try {
            // An unparseable amount becomes 0.0 and is then rejected as a missing amount.
            enteredAmount = Double.parseDouble(amount);
        } catch (Exception e){
            enteredAmount = 0.0;
        }
        Double minAmountValue;
        // A limit that is empty or unparseable becomes 0.0.
        if (!minAmount.isEmpty()) {
            try {
                minAmountValue = Double.parseDouble(minAmount);
            } catch (Exception e) {
                minAmountValue = 0.0;
            }
        } else minAmountValue = 0.0;
        Double maxAmountValue;
        if (!maxAmount.isEmpty()) {
            try {
                maxAmountValue = Double.parseDouble(maxAmount);
            } catch (Exception e) {
                maxAmountValue = 0.0;
            }
        } else maxAmountValue = 0.0;

        final Boolean valid1;
        EditText field1;
        if(ValidationUtils.textEquals(upiIdInput, "")){
            valid1 = false;
            upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
            field1 = upiIdInput;
            field1.requestFocus();
        } else {
            // Zero or a negative value, e.g. "-5" or "abc", asks for an amount before the minimum
            // is considered.
            if(enteredAmount.compareTo(0.0) <= 0){
                valid1 = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                field1 = amountInput;
                field1.requestFocus();
            }
            else if(enteredAmount.compareTo(minAmountValue) >= 0){
                valid1 = true;
            } else {
                valid1 = false;
                amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
                field1 = amountInput;
                field1.requestFocus();
            }
        }

        if(valid1) {
            // The tag is set before execute so the reply routes to the submit branch.
            requestType = TYPE_SUBMIT;
            HashMap<String, String> hashMap = new HashMap<>();
            // The keys upi and amount are filled from the two fields through
            // ValidationUtils.putText.
            ValidationUtils.putText(upiIdInput, hashMap, "upi");
            ValidationUtils.putText(amountInput, hashMap, "amount");
            if(isDmt) {
                String fundRequestType = "2";
                // The DMT flag adds fund_request_type, which is encrypted with AppUtils.encryptAes
                // before it goes into the map.
                hashMap.put("fund_request_type", AppUtils.encryptAes(fundRequestType));
            }
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.COLLECT_PAY_REQUEST_URL, hashMap, this, Boolean.TRUE);
            apiRequest.execute();
        }
    }

    /**
     * Copies the card's own label text into the amount field. setText fires the TextWatcher, which
     * already selects this card, and the explicit select call repeats that with the same result.
     */
    public void on500Click(View v) {
        amountInput.setText(amount500Label.getText().toString().trim());
        selectAmount500();
    }

    public void on1000Click(View v) {
        amountInput.setText(amount1000Label.getText().toString().trim());
        selectAmount1000();
    }

    public void on1500Click(View v) {
        amountInput.setText(amount1500Label.getText().toString().trim());
        selectAmount1500();
    }

    public void on2000Click(View v) {
        amountInput.setText(amount2000Label.getText().toString().trim());
        selectAmount2000();
    }

    public void on3000Click(View v) {
        amountInput.setText(amount3000Label.getText().toString().trim());
        selectAmount3000();
    }

    public void on4000Click(View v) {
        amountInput.setText(amount4000Label.getText().toString().trim());
        selectAmount4000();
    }

    public void on5000Click(View v) {
        amountInput.setText(amount5000Label.getText().toString().trim());
        selectAmount5000();
    }

    /**
     * Follows the same pattern as the other card handlers: the label text, not a constant, sets
     * the amount.
     */
    public void on10000Click(View v) {
        amountInput.setText(amount10000Label.getText().toString().trim());
        selectAmount10000();
    }

    /**
     * Only request code 0 with RESULT_OK or the code 11 is handled; other results leave the screen
     * open. A result without data is passed on as "nothing", which has no Status pair and so never
     * closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  0) {
            if (RESULT_OK == resultCode || resultCode==11) {
                ArrayList<String> resData = new ArrayList<>();
                if (data != null) {
                    // getStringExtra returns null when "response" is absent, and
                    // handleGatewayResult turns that null into "discard".
                    String str = data.getStringExtra("response");
                    resData.add(str);
                    handleGatewayResult(resData);
                }
                else {
                    resData.add("nothing");
                    handleGatewayResult(resData);
                }
            }
        }
    }

    /**
     * Makes the toolbar up arrow behave like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each selectAmount variant highlights one card and resets the other seven, so exactly one
     * card is highlighted after the call.
     */
    public final void selectAmount500() {
        selectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    public final void selectAmount1000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        selectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    public final void selectAmount1500() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        selectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    public final void selectAmount2000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        selectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    public final void selectAmount3000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        selectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    public final void selectAmount4000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        selectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    public final void selectAmount5000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        selectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }
    /**
     * A new preset needs its own card line in every variant and in the watcher's else branch, or a
     * stale highlight can remain.
     */
    public final void selectAmount10000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        selectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    // The result is a query string; only its Status parameter decides whether to close.
    public final void handleGatewayResult(ArrayList<String> result) {
        // Stays empty unless a status pair is found, and an empty status never closes the screen.
        String status="";
        String resultStr = result.get(0);
        // Guards a result whose response extra was missing; "discard" contains no pair, so status
        // stays empty.
        if(resultStr == null) {
            resultStr = "discard";
        }

        // Each &-separated piece is split on =, the key match ignores case, and the value is
        // lowercased, so "txnId=9&Status=SUCCESS" yields "success". "Status=" splits into one
        // element and is skipped, a repeated Status lets the last one win, and a value containing
        // = keeps only the text before that =.
        String[] resp = resultStr.split("&");
        for (int i=0; i<resp.length; i++) {
            String[] equalStr = resp[i].split("=");
            if(equalStr.length >= 2 && equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                status = equalStr[1].toLowerCase();
            }
        }

        // Only success or submitted closes the screen; any other value leaves the user here to try
        // again.
        if(status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }
}
