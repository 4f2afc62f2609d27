/*
 * Screen for adding money by UPI. On creation it asks the server for the fund request lock and
 * shows it as the minimum amount. Typing an amount, or tapping one of the fixed denomination
 * boxes, highlights the box whose value equals that amount. The pay button checks the amount
 * against minAmount and passes it to a w9_2. onResult opens a given URL through an app chooser,
 * and onActivityResult parses the app's reply and closes the screen on a success or submitted
 * status. currentMode tells onResponse which reply it is parsing, and minAmount and maxAmount
 * carry the parsed limits to the labels and to the pay check.
 */
package com.fennotro.wallet;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.net.Uri;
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
import com.google.android.gms.internal.firebase_auth_api.w9_2;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class AddMoneyICICI extends AppCompatActivity implements ResponseListener2, ResponseListener {

    public EditText amountField;
    public Button payButton;
    /**
     * limitText shows the minimum amount and infoText the maximum, both filled in by onResponse.
     */
    public TextView infoText,limitText;
    /**
     * Both stay empty until a server reply fills them. onPayAmountClick reads an empty or
     * non-numeric value as 0, so before the lock reply arrives any positive amount passes the
     * minimum check.
     */
    public String minAmount = "", maxAmount = "";

    public LinearLayout denominationLayout;

    /**
     * Eight fixed denomination boxes. Each has an amount label and a rupee label that are
     * recoloured together with its border.
     */
    public RoundRectView box500, box1000, box1500, box2000, box3000, box4000, box5000, box10000;

    public TextView rupee500Text, rupee1000Text, rupee1500Text, rupee2000Text;
    public TextView amount500Text, amount1000Text, amount1500Text, amount2000Text;

    public TextView rupee3000Text, rupee4000Text, rupee5000Text, rupee10000Text;
    public TextView amount3000Text, amount4000Text, amount5000Text, amount10000Text;

    /**
     * Decides how onResponse parses the next response. It must be set before each request,
     * because both replies arrive through the same callback.
     */
    public Integer currentMode = 0;
    /**
     * These are the two modes onResponse handles; with any other currentMode the reply is ignored.
     */
    public final Integer fundLockMode = 7, paymentListMode = 1;
    /**
     * Read from the "isDMT" intent extra in onCreate and passed on to w9_2; it stays false when
     * the extra is absent.
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_i_c_i_c_i);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        limitText = (TextView) findViewById(R.id.text1);

        denominationLayout = findViewById(R.id.denominationLayout);

        box500 = findViewById(R.id.view500);
        box1000 = findViewById(R.id.view1000);
        box1500 = findViewById(R.id.view1500);
        box2000 = findViewById(R.id.view2000);
        box3000 = findViewById(R.id.view3000);
        box4000 = findViewById(R.id.view4000);
        box5000 = findViewById(R.id.view5000);
        box10000 = findViewById(R.id.view10000);

        rupee500Text = findViewById(R.id.tvRupee500);
        amount500Text = findViewById(R.id.tvAmount500);
        rupee1000Text = findViewById(R.id.tvRupee1000);
        amount1000Text = findViewById(R.id.tvAmount1000);
        rupee1500Text = findViewById(R.id.tvRupee1500);
        amount1500Text = findViewById(R.id.tvAmount1500);
        rupee2000Text = findViewById(R.id.tvRupee2000);
        amount2000Text = findViewById(R.id.tvAmount2000);

        rupee3000Text = findViewById(R.id.tvRupee3000);
        amount3000Text = findViewById(R.id.tvAmount3000);
        rupee4000Text = findViewById(R.id.tvRupee4000);
        amount4000Text = findViewById(R.id.tvAmount4000);
        rupee5000Text = findViewById(R.id.tvRupee5000);
        amount5000Text = findViewById(R.id.tvAmount5000);
        rupee10000Text = findViewById(R.id.tvRupee10000);
        amount10000Text = findViewById(R.id.tvAmount10000);

        infoText = findViewById(R.id.text2);
        // The boxes start hidden, but the text watcher still recolours them.
        denominationLayout.setVisibility(View.GONE);

        // Selects the lock branch of onResponse for the reply to this request.
        currentMode = fundLockMode;
        HashMap<String, String> params = new HashMap<>();
        // The lock request sends an empty parameter map.
        new ApiRequest(AddMoneyICICI.this, AddMoneyICICI.this, ApiUrls.FUND_REQUEST_LOCK, params, AddMoneyICICI.this, true).execute();

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made by the box click
                // handlers.
                String amountText = FormInputHelper.getTrimmedText(amountField);
                Double enteredAmount;
                try {
                    enteredAmount = Double.parseDouble(amountText);
                } catch (Exception e) {
                    enteredAmount = 0.0;
                }

                // The match is numeric and exact: "500", "500.0" and "0500" all select the 500
                // box, while "500.5" selects none.
                if (enteredAmount.compareTo(500.00) == 0) {
                    select500();
                } else if (enteredAmount.compareTo(1000.00) == 0) {
                    select1000();
                } else if (enteredAmount.compareTo(1500.00) == 0) {
                    select1500();
                } else if (enteredAmount.compareTo(2000.00) == 0) {
                    select2000();
                } else if (enteredAmount.compareTo(3000.00) == 0) {
                    select3000();
                } else if (enteredAmount.compareTo(4000.00) == 0) {
                    select4000();
                } else if (enteredAmount.compareTo(5000.00) == 0) {
                    select5000();
                } else if (enteredAmount.compareTo(10000.00) == 0) {
                    select10000();
                } else {
                    // No denomination matches, so every box goes back to black.
                    resetBox(box500, amount500Text, rupee500Text);
                    resetBox(box1000, amount1000Text, rupee1000Text);
                    resetBox(box1500, amount1500Text, rupee1500Text);
                    resetBox(box2000, amount2000Text, rupee2000Text);
                    resetBox(box3000, amount3000Text, rupee3000Text);
                    resetBox(box4000, amount4000Text, rupee4000Text);
                    resetBox(box5000, amount5000Text, rupee5000Text);
                    resetBox(box10000, amount10000Text, rupee10000Text);
                }
            }
        });
        ViewUtils.setupButton(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    /**
     * Highlights one box and resets the other seven, so at most one box is coloured at a time.
     * Each selectN method follows the same pattern for its own box.
     */
    public final void select500() {
        highlightBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select1000() {
        resetBox(box500, amount500Text, rupee500Text);
        highlightBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select1500() {
        resetBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        highlightBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select2000() {
        resetBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        highlightBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select3000() {
        resetBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        highlightBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select4000() {
        resetBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        highlightBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select5000() {
        resetBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        highlightBox(box5000, amount5000Text, rupee5000Text);
        resetBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void select10000() {
        resetBox(box500, amount500Text, rupee500Text);
        resetBox(box1000, amount1000Text, rupee1000Text);
        resetBox(box1500, amount1500Text, rupee1500Text);
        resetBox(box2000, amount2000Text, rupee2000Text);
        resetBox(box3000, amount3000Text, rupee3000Text);
        resetBox(box4000, amount4000Text, rupee4000Text);
        resetBox(box5000, amount5000Text, rupee5000Text);
        highlightBox(box10000, amount10000Text, rupee10000Text);
    }

    public final void highlightBox(RoundRectView box, TextView amountText, TextView rupeeText) {
        box.setBorderColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
        amountText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
        rupeeText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
    }

    public final void resetBox(RoundRectView box, TextView amountText, TextView rupeeText) {
        box.setBorderColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
        amountText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
        rupeeText.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
    }

    /**
     * Takes a single View, the form a layout onClick attribute needs. It copies the box's own
     * label into the amount field, so the amount sent is whatever that label shows. setText also
     * fires the text watcher, which selects the same box.
     */
    public void on500Click(View v) {
        amountField.setText(amount500Text.getText().toString().trim());
        select500();
    }

    public void on1000Click(View v) {
        amountField.setText(amount1000Text.getText().toString().trim());
        select1000();
    }

    public void on1500Click(View v) {
        amountField.setText(amount1500Text.getText().toString().trim());
        select1500();
    }

    public void on2000Click(View v) {
        amountField.setText(amount2000Text.getText().toString().trim());
        select2000();
    }

    public void on3000Click(View v) {
        amountField.setText(amount3000Text.getText().toString().trim());
        select3000();
    }

    public void on4000Click(View v) {
        amountField.setText(amount4000Text.getText().toString().trim());
        select4000();
    }

    public void on5000Click(View v) {
        amountField.setText(amount5000Text.getText().toString().trim());
        select5000();
    }

    public void on10000Click(View v) {
        amountField.setText(amount10000Text.getText().toString().trim());
        select10000();
    }

    public void onPayAmountClick(View v) {
        Double enteredAmount, minimumAmount, maximumAmount;
        Boolean isAllFieldsEntered;

        // Each value falls back to 0.0 when it cannot be parsed, for example an empty field, or a
        // minAmount that is still "" before the lock reply.
        String amountText = FormInputHelper.getTrimmedText(amountField);
        try {
            enteredAmount = Double.parseDouble(amountText);
        } catch (Exception e) {
            enteredAmount = 0.0;
        }
        try {
            minimumAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minimumAmount = 0.0;
        }
        try {
            maximumAmount = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maximumAmount = 0.0;
        }

        // Zero or less, including unparseable text, shows the enter-amount error. With minAmount
        // "100", an entry of 50 passes this test but fails the next one, whose inst_1 message
        // names 100.
        if (enteredAmount.compareTo(0.0) <= 0) {
            isAllFieldsEntered = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (enteredAmount.compareTo(minimumAmount) < 0) {
            isAllFieldsEntered = false;
            amountField.setError(getResources().getString(R.string.inst_1, minAmount));
            amountField.requestFocus();
        } else {
            isAllFieldsEntered = true;
        }

        // The field is read again, so the string passed on is the trimmed text exactly as typed,
        // for example "0500", not the parsed number.
        if (isAllFieldsEntered) {
            w9_2 upiAmount = new w9_2(AddMoneyICICI.this,
                    AddMoneyICICI.this, FormInputHelper.getTrimmedText(amountField),
                    "1", AddMoneyICICI.this, true,isDmt);
            upiAmount.c();
        }
    }

    /**
     * Parses a reply made of key=value pairs joined by "&" and closes the screen only when its
     * Status value permits.
     */
    public final void handleUpiResult(ArrayList<String> upiResponseArrayList) {
        // A null reply, which comes from a missing "response" extra, is replaced with "discard" so
        // that split below never sees null. "discard" yields no status.
        if (upiResponseArrayList.get(0) == null) {
            upiResponseArrayList.set(0, "discard");
        }
        String response = upiResponseArrayList.get(0);
        String status = "";
        String[] res = response.split("&");
        for (int i = 0; i < res.length; i++) {
            String equalStr = res[i];
            String[] paymentCancel = equalStr.split("=");
            // Pieces without "=" are skipped, and for "a=b=c" the value is "b". The key is matched
            // case-insensitively and the value is lowercased, so "txnId=9&Status=SUCCESS" gives
            // "success". If Status appears twice, the last one wins.
            if (paymentCancel.length >= 2) {
                if (paymentCancel[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = paymentCancel[1].toLowerCase();
                }
            }
        }

        // Only these two values finish the activity. "failure", or an empty status, leaves the
        // screen open so the user can pay again.
        if (status.equals("success") || status.equals("submitted")) {

            finish();

        }

    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are dropped without changing the limits or the labels.
        if (!isError) {
            // The Integer fields are compared with compareTo rather than ==, so the boxed values
            // are compared by value.
            if (this.currentMode.compareTo(this.fundLockMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal lock;
                    try {
                        // A missing or non-numeric fund_request_lock becomes zero instead of
                        // aborting the parse.
                        lock = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e){
                        lock = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros together with toPlainString turns "1000.00" into "1000"
                    // rather than "1E+3". If the body is not JSON, the outer catch keeps the
                    // previous minAmount, and the label below is still updated.
                    minAmount = lock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows inst_1 formatted with minAmount, the same string the pay check uses for
                // its error.
                limitText.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if (this.currentMode.compareTo(this.paymentListMode) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String paymentModeId = jsonObject.getString("payment_mode");
                        String currentMinAmount = jsonObject.getString("min_amount");
                        String currentMaxAmount = jsonObject.getString("max_amount");
                        // Only the first entry whose payment_mode is "3" is taken. An entry that
                        // lacks any of the three keys throws and ends the loop, keeping whatever
                        // limits were set before it.
                        if (paymentModeId.equals(String.valueOf(3))) {
                            minAmount = currentMinAmount;
                            maxAmount = currentMaxAmount;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                limitText.setText(getResources().getString(R.string.inst_1, minAmount));
                // maxAmount stays "" here when no entry matched.
                infoText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    @Override
    public void onResult(Boolean is_intent, String url) {
        // is_intent is not read. The url becomes the data of an ACTION_VIEW intent.
        Uri upiLink = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(upiLink);
        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
        // When no app can open the link, a warning toast is shown and nothing is started.
        if (null != chooser.resolveActivity(getPackageManager())) {
            // Request code 0 is the code onActivityResult checks for.
            startActivityForResult(chooser, 0);
        } else {
            AppUtils.showToast(AddMoneyICICI.this, MessageType.WARNING, getResources().getString(R.string.no_upi_app_found));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Accepts RESULT_OK and result code 11; any other code, such as a cancel, is ignored.
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    // The "response" extra may be absent and give null, which handleUpiResult
                    // turns into "discard".
                    String trxt = data.getStringExtra("response");
                    // Wrapped in a one-element list because handleUpiResult reads only index 0.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    handleUpiResult(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // "nothing" contains no Status pair, so the screen stays open.
                    dataList.add("nothing");
                    handleUpiResult(dataList);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The back press handles leaving the screen, and super's return value is passed on.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
