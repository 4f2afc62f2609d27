/*
 * Runs the wallet top-up screen: the user types or taps an amount, it is checked against
 * server-supplied limits, a remark is fetched, a UPI pay intent is launched and the payment app's
 * reply is parsed and reported back to the server before a status dialog closes the screen. Every
 * server call goes through ApiRequest with this activity as listener, and the shared
 * currentRequest field is the only thing telling onResponse which reply it is handling, so it must
 * be set before each execute. The usual order is payee details (or the UPIApp extra), then the
 * fund lock, then pay click, remark, UPI intent, onActivityResult and the ADD_MONEY_REQUEST
 * report.
 */
package com.fennotro.wallet;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.FormInputHelper;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.UPIApp;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class AddMoney extends AppCompatActivity implements ResponseListener2 {

    public Button payButton;
    /**
     * Holds the code of the request whose reply is expected next; since there is one slot, only
     * one request should be in flight, or a reply would be routed by the later request's code.
     */
    public Integer currentRequest = 0;
    /**
     * These codes only need to be distinct; onResponse compares currentRequest against each with
     * compareTo.
     */
    public final Integer requestFetchPayee = 3, requestFetchFundLock = 7, requestPayUpi = 5, requestCheckStatus = 4, requestCheckPending = 6, requestMarkFailed = 9, requestFetchLimits = 1;
    public EditText amountInput;
    public TextView instructionText;
    public TextView limitText;
    /**
     * All start empty: an empty payeeUpiId blocks payment in onPayAmountClick, and an empty
     * minAmount or maxAmount parses to 0 there, meaning no lower bound and no upper bound
     * respectively.
     */
    public String payeeUpiId = "", payeeName = "", bankId = "", minAmount = "", maxAmount = "", transactionRef = "";
    public LinearLayout upiAppLayout;
    public TextView upiAppNameText;
    public ImageView upiAppLogo;
    public UPIApp selectedUpiApp = null;
    public LinearLayout denominationLayout;
    public RoundRectView card500, card1000, card1500, card2000, card3000, card4000, card5000, card10000;
    public TextView rupee500Text, amount500Text, rupee1000Text, amount1000Text, rupee1500Text, amount1500Text, rupee2000Text, amount2000Text, rupee3000Text, amount3000Text, rupee4000Text, amount4000Text, rupee5000Text, amount5000Text, rupee10000Text, amount10000Text;
    /**
     * Static, so shared by every instance of this activity; both are read when building the status
     * dialog, and upiAppName is also sent as upi_app_name in each report.
     */
    public static String upiAppName = "";
    public static Drawable upiAppIcon;
    /**
     * When true, every ADD_MONEY_REQUEST report carries an extra fund_request_type parameter.
     */
    public Boolean isDmt = false;

    /**
     * Marks one denomination card as selected by switching its border and both labels to the
     * accent color.
     */
    public final void highlightCard(RoundRectView card, TextView rupeSign, TextView amountText) { // rupeSign used for Rupee Text
        card.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        rupeSign.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        amountText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Returns a card and its two labels to black, the unselected look.
     */
    public final void resetCard(RoundRectView card, TextView rupeSign, TextView amountText) {
        card.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        rupeSign.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        amountText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Builds a non-cancelable dialog summarising the payment; because it cannot be dismissed by
     * back or outside taps, the OK button is the only way out and it also finishes the activity.
     */
    public final void showStatusDialog(String message, String status) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = LayoutInflater.from(this);
        View m = li.inflate(R.layout.add_money_status_dialog, null);

        final TextView messageText = m.findViewById(R.id.tvMessage);
        final TextView payeeNameText = m.findViewById(R.id.tvPayeeName);
        final TextView upiIdText = m.findViewById(R.id.tvUPIID);
        final TextView amountText = m.findViewById(R.id.tvAmount);
        final TextView appName = m.findViewById(R.id.tvAppName);

        final ImageView statusIcon = m.findViewById(R.id.ivOperator);
        final ImageView appIcon = m.findViewById(R.id.ivAppIcon);

        final Button ok_button = m.findViewById(R.id.btnOk);

        messageText.setText(message);

        // Only the exact upper-case strings SUCCESS, FAILED and PENDING pick an icon; any other
        // status leaves whatever image the layout defines.
        if(status.equals("SUCCESS"))
            statusIcon.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        else if(status.equals("FAILED"))
            statusIcon.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        else if(status.equals("PENDING"))
            statusIcon.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);

        payeeNameText.setText(payeeName);
        upiIdText.setText(payeeUpiId);
        // Shows the raw text from the amount field, not the two-decimal value that initiatePay
        // sent in the UPI link, so "250" shows as 250 while "250.00" was paid.
        amountText.setText(amountInput.getText().toString().trim());
        appName.setText(upiAppName);
        appIcon.setImageDrawable(upiAppIcon);

        alertDialogBuilder.setView(m);
        alertDialogBuilder.setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The click listener is attached after show(); this works because the button belongs to
        // the inflated view the dialog already holds.
        alertDialog.show();

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AddMoney.this.finish();
            }
        });

        ViewUtils.setUpButton(ok_button);
    }

    /**
     * Parses the payment app's reply, an ampersand-separated list of key=value pairs, and reports
     * it to the server. Example: "txnId=AB1&Status=SUCCESS&ApprovalRefNo=778" gives status
     * "success", response "778" and txnId "AB1". Keys match case-insensitively, only the status
     * value is lower-cased, and only the text between the first and second '=' is kept as a value.
     */
    public final void handlePaymentResponse(ArrayList<String> approvalRefNo) {
        String url = "";
        String str = approvalRefNo.get(0);
        String equalStr = "=";
        // A null reply is turned into "discard", which has no '=' and so is later treated as a
        // cancelled payment.
        if (str == null) {
            url = "discard";
        } else {
            url = str;
        }

        String paymentCancel = "";
        String status = "";
        String response = "";
        String txnRef = "";
        String txnId = "";

        String[] resArr = url.split("&");
        for(int i = 0; i < resArr.length; i++) {
            String[] keyValuePair = resArr[i].split(equalStr);

            // A segment with no value, such as "nothing", "discard" or "txnRef=" (split drops the
            // trailing empty piece), marks the payment as cancelled instead of setting a field.
            if (keyValuePair.length >= 2) {
                if(keyValuePair[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = keyValuePair[1].toLowerCase();
                } else if(keyValuePair[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    response = keyValuePair[1];
                } else if(keyValuePair[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = keyValuePair[1];
                } else if(keyValuePair[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = keyValuePair[1];
                }
            }
            else {
                paymentCancel = "Payment cancelled by user.";
            }
        }

        if(response.equals(null) || response.equals("null"))
            response = "";

        if(txnId.equals(null) || txnId.equals("null"))
            txnId = "";

        if(txnRef.equals(null) || txnRef.equals("null"))
            txnRef = "";

        // When the app returned no approval reference, the remark built from the user id is sent
        // as utr_number so that field is never empty.
        if(response.equals(""))
            response = transactionRef;

        // The lower-cased status picks txn_status: "success" sends 1 and expects a final-result
        // reply, "submitted" sends 2 and expects a pending reply, and anything else, including
        // cancellation, goes through submitFailedTransaction with 3.
        if (status.equals("success")) {
            HashMap<String, String> param = new HashMap<>();
            // Every parameter value is passed through AppUtils.encryptAes before sending; the
            // three report builders share the same keys and differ only in txn_status and the
            // request code set afterwards.
            param.put("to_bank", AppUtils.encryptAes(bankId));
            param.put("utr_number", AppUtils.encryptAes(response));
            param.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            param.put("upi_txn_id", AppUtils.encryptAes(txnId));
            param.put("upi_ref_id", AppUtils.encryptAes(txnRef));
            param.put("remark", AppUtils.encryptAes(transactionRef));
            param.put("txn_status", AppUtils.encryptAes("1"));
            param.put("upi_app_name", AppUtils.encryptAes(upiAppName));
            if(isDmt)
                param.put("fund_request_type", AppUtils.encryptAes("2"));

            // Set before execute so onResponse shows the success-or-failure dialog rather than the
            // pending one.
            currentRequest = requestCheckStatus;
            new ApiRequest(this, this, ApiUrls.ADD_MONEY_REQUEST, param, this, Boolean.TRUE).execute();
        } else if (status.equals("submitted")) {
            HashMap<String, String> param = new HashMap<>();
            param.put("to_bank", AppUtils.encryptAes(bankId));
            param.put("utr_number", AppUtils.encryptAes(response));
            param.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            param.put("upi_txn_id", AppUtils.encryptAes(txnId));
            param.put("upi_ref_id", AppUtils.encryptAes(txnRef));
            param.put("remark", AppUtils.encryptAes(transactionRef));
            param.put("txn_status", AppUtils.encryptAes("2"));
            param.put("upi_app_name", AppUtils.encryptAes(upiAppName));
            if(isDmt)
                param.put("fund_request_type", AppUtils.encryptAes("2"));

            currentRequest = requestCheckPending;
            new ApiRequest(this, this, ApiUrls.ADD_MONEY_REQUEST, param, this, Boolean.TRUE).execute();
        } else if (status.equals("failure")) {
            submitFailedTransaction(response, txnId, txnRef);
        } else if ("Payment cancelled by user.".equals(paymentCancel)) {
            submitFailedTransaction(response, txnId, txnRef);
        } else {
            submitFailedTransaction(response, txnId, txnRef);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Payee branch: if parsing fails, the payee fields keep their old values (empty on first
        // load), yet the fund lock is still fetched, and a later pay click then warns that payee
        // details were not found.
        if(currentRequest.compareTo(requestFetchPayee) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("name");
                payeeName = jsonObject.getString("ac_holder_name");
                payeeUpiId = jsonObject.getString("upi_id");
                bankId = jsonObject.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchFundLock();
        } else if(currentRequest.compareTo(requestFetchFundLock) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                try {
                    // Normalises the lock amount, for example "100.00" becomes "100" and "99.50"
                    // becomes "99.5"; a missing or non-numeric field gives "0", while a reply that
                    // is not JSON at all leaves minAmount as it was.
                    minAmount = new BigDecimal(jsonObject.getString("fund_request_lock")).stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    minAmount = BigDecimal.ZERO.stripTrailingZeros().toPlainString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (currentRequest.compareTo(requestPayUpi) == 0) {

            // Remark branch: a reply equal to the ERROR marker stops here with a toast; anything
            // else is taken as the remark text.
            if(response.equals(RequestTypes.ERROR.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_remark));
            } else {
                // Builds the reference as user id, a dot and the remark, for example user 42 and
                // remark R9 give "42.R9"; it becomes the UPI note and is later sent as remark in
                // the report.
                transactionRef = AppUtils.currentUser.getId() + "." + response;

                initiatePay(FormInputHelper.getTrimmedText(amountInput), payeeUpiId, payeeName, transactionRef);
            }
        } else if(currentRequest.compareTo(requestCheckStatus) == 0) {
            // Any reply other than the SUCCESS or FAILURE markers shows no dialog, so the screen
            // stays open.
            if(response.equals(RequestTypes.SUCCESS.toString())) {
                showStatusDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
            } else if(response.equals(RequestTypes.FAILURE.toString())) {
                showStatusDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
            }
        } else if(currentRequest.compareTo(requestCheckPending) == 0) {
            // Pending branch: both server outcomes still show a PENDING dialog, differing only in
            // the message.
            String message = "";
            if(response.equals(RequestTypes.SUCCESS.toString())) {
                message = getResources().getString(R.string.txn_pending);
                showStatusDialog(message, "PENDING");
            } else if(response.equals(RequestTypes.FAILURE.toString())) {
                message = getResources().getString(R.string.txn_pending_1);
                showStatusDialog(message, "PENDING");
            }
        } else if (currentRequest.compareTo(requestMarkFailed) == 0) {
            // Failed branch: both server outcomes show the same failed message and icon.
            String message = "";
            if(response.equals(RequestTypes.SUCCESS.toString())) {
                message = getResources().getString(R.string.txn_failed);
                showStatusDialog(message, "FAILED");
            } else if(response.equals(RequestTypes.FAILURE.toString())) {
                message = getResources().getString(R.string.txn_failed);
                showStatusDialog(message, "FAILED");
            }
        } else if (currentRequest.compareTo(requestFetchLimits) == 0) {
            // Limits branch: takes min and max from the first array entry whose payment_mode is
            // "2" when a UPI app was passed in, or "1" otherwise; with no match, or on a parse
            // error, the earlier values stay and are still written to both labels.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String paymentMode = jsonObject.getString("payment_mode");
                    String minimumAmount = jsonObject.getString("min_amount");
                    String maximumAmount = jsonObject.getString("max_amount");

                    boolean isMatched = false;
                    if (selectedUpiApp != null) {
                        isMatched = paymentMode.equals(String.valueOf(2));
                    } else {
                        isMatched = paymentMode.equals(String.valueOf(1));
                    }

                    if (isMatched) {
                        minAmount = minimumAmount;
                        maxAmount = maximumAmount;
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            limitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    /**
     * Validates the typed amount in a fixed order: not positive, below the minimum, above the
     * maximum, then missing payee; only the first failing check reports. Unparseable numbers count
     * as 0. Example with minAmount "100" and maxAmount "": 50 is rejected as below the minimum,
     * while 100000 passes because a maximum of 0 disables the upper check.
     */
    public void onPayAmountClick(View view) {
        String amount = FormInputHelper.getTrimmedText(amountInput);
        Boolean isValid = true;

        double am = 0;

        try {
            am = Double.parseDouble(amount);
        } catch (Exception e) {
            am = 0;
        }
        double minAmountDouble = 0;

        try {
            minAmountDouble = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minAmountDouble = 0;
        }
        double maxAmountDouble = 0;

        try {
            maxAmountDouble =  Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maxAmountDouble = 0;
        }

        if (am <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            isValid = false;
        } else if (Double.valueOf(am).compareTo(Double.valueOf(minAmountDouble)) < 0) {
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
            isValid = false;
        } else if (maxAmountDouble > 0 && Double.valueOf(am).compareTo(Double.valueOf(maxAmountDouble)) > 0) {
            amountInput.setError(getResources().getString(R.string.inst_6, maxAmount));
            amountInput.requestFocus();
            isValid = false;
        } else if (payeeUpiId.equals("")) {
            isValid = false;
            AppUtils.showToast(AddMoney.this, MessageType.WARNING, getResources().getString(R.string.payee_details_not_found));
        }

        // A valid amount does not start payment directly; it requests a remark first, and the
        // remark branch of onResponse calls initiatePay.
        if (isValid) {
            currentRequest = requestPayUpi;
            HashMap<String, String> param = new HashMap<>();
            new ApiRequest(this, this, ApiUrls.FETCH_REMARK, param, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Called both after the payee reply and directly from onCreate when a UPI app supplied the
     * payee; its reply sets minAmount and the instruction text.
     */
    public final void fetchFundLock() {
        currentRequest = requestFetchFundLock;
        HashMap<String, String> param = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FETCH_FUND_REQUEST_LOCK, param, this, Boolean.TRUE).execute();
    }

    /**
     * Reports a failed or cancelled payment with txn_status 3; the reply opens the failed dialog,
     * which ends the screen.
     */
    public final void submitFailedTransaction(String response, String txnId, String txnRef) {
        HashMap<String, String> param = new HashMap<>();
        param.put("to_bank", AppUtils.encryptAes(bankId));
        param.put("utr_number", AppUtils.encryptAes(response));
        param.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        param.put("upi_txn_id", AppUtils.encryptAes(txnId));
        param.put("upi_ref_id", AppUtils.encryptAes(txnRef));
        param.put("remark", AppUtils.encryptAes(transactionRef));
        param.put("txn_status", AppUtils.encryptAes("3"));
        param.put("upi_app_name", AppUtils.encryptAes(upiAppName));
        if(isDmt)
            param.put("fund_request_type", AppUtils.encryptAes("2"));

        currentRequest = requestMarkFailed;
        new ApiRequest(this, this, ApiUrls.ADD_MONEY_REQUEST, param, this, Boolean.TRUE).execute();
    }

    /**
     * Each selectDenomination method highlights exactly one card and resets the other seven, so at
     * most one card ever looks selected.
     */
    public final void selectDenomination1000 () {
        resetCard(card500, rupee500Text, amount500Text);
        highlightCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination10000 () {
        resetCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        highlightCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination1500 () {
        resetCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        highlightCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination2000 () {
        resetCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        highlightCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination3000 () {
        resetCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        highlightCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination4000 () {
        resetCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        highlightCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination500 () {
        highlightCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        resetCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    public final void selectDenomination5000 () {
        resetCard(card500, rupee500Text, amount500Text);
        resetCard(card1000, rupee1000Text, amount1000Text);
        resetCard(card1500, rupee1500Text, amount1500Text);
        resetCard(card2000, rupee2000Text, amount2000Text);
        resetCard(card3000, rupee3000Text, amount3000Text);
        resetCard(card4000, rupee4000Text, amount4000Text);
        highlightCard(card5000, rupee5000Text, amount5000Text);
        resetCard(card10000, rupee10000Text, amount10000Text);
    }

    /**
     * setText also fires the TextWatcher in onCreate, which re-derives the highlighted card from
     * the new text; the explicit select call follows so the tapped card is highlighted either way.
     */
    public void on500Click(View view) {
        amountInput.setText(amount500Text.getText().toString().trim());
        selectDenomination500();
    }

    public void on1000Click(View view) {
        amountInput.setText(amount1000Text.getText().toString().trim());
        selectDenomination1000();
    }

    public void on1500Click(View view) {
        amountInput.setText(amount1500Text.getText().toString().trim());
        selectDenomination1500();
    }

    public void on2000Click(View view) {
        amountInput.setText(amount2000Text.getText().toString().trim());
        selectDenomination2000();
    }

    public void on3000Click(View view) {
        amountInput.setText(amount3000Text.getText().toString().trim());
        selectDenomination3000();
    }

    public void on4000Click(View view) {
        amountInput.setText(amount4000Text.getText().toString().trim());
        selectDenomination4000();
    }

    public void on5000Click(View view) {
        amountInput.setText(amount5000Text.getText().toString().trim());
        selectDenomination5000();
    }

    public void on10000Click(View view) {
        amountInput.setText(amount10000Text.getText().toString().trim());
        selectDenomination10000();
    }

    /**
     * Receives the chooser result started with request code 0 in initiatePay. Only RESULT_OK or 11
     * are processed; any other code, such as a cancelled chooser, sends no report and leaves the
     * screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                // The reply is read from the "response" extra; a missing Intent is replaced by
                // "nothing", which has no '=' and so ends as a failure report.
                if (data != null) {
                    String str = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(str);

                    handlePaymentResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handlePaymentResponse(dataList);
                }
            }
        }
    }

    /**
     * Binds all views, hides the app row and the denomination cards, then chooses the data source:
     * a UPIApp extra supplies the payee and goes straight to the fund lock, otherwise payee
     * details are fetched first. If the extra exists but deserialises to null, no request is sent
     * and the payee stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        instructionText = findViewById(R.id.text1);
        payButton = findViewById(R.id.btnPayAmount);
        upiAppLayout = findViewById(R.id.upiAppLayout);
        upiAppLogo = findViewById(R.id.ivAppLogo);
        upiAppNameText = findViewById(R.id.tvAppName);
        denominationLayout = findViewById(R.id.denominationLayout);
        card500 = findViewById(R.id.view500);
        card1000 = findViewById(R.id.view1000);
        card1500 = findViewById(R.id.view1500);
        card2000 = findViewById(R.id.view2000);
        card3000 = findViewById(R.id.view3000);
        card4000 = findViewById(R.id.view4000);
        card5000 = findViewById(R.id.view5000);
        card10000 = findViewById(R.id.view10000);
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
        limitText = findViewById(R.id.text2);
        // Both start hidden; only the app row is shown again, and only when a UPIApp extra is
        // present.
        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        if (getIntent().hasExtra("UPIApp")) {
            selectedUpiApp = (UPIApp) getIntent().getSerializableExtra("UPIApp");
            if(selectedUpiApp != null) {
                upiAppLayout.setVisibility(View.VISIBLE);
                upiAppNameText.setText(selectedUpiApp.getAppName());
                AppUtils.loadImageUrl(this, upiAppLogo, selectedUpiApp.getAppLogo());

                selectedUpiApp.getBankName();
                payeeName = selectedUpiApp.getAcHolderName();
                payeeUpiId = selectedUpiApp.getUpiId();
                bankId = selectedUpiApp.getBankId();

                fetchFundLock();
            }
        } else {
            currentRequest = requestFetchPayee;
            new ApiRequest(this, this, ApiUrls.FETCH_PAYEE_DETAILS, new HashMap<>(), this, Boolean.TRUE).execute();
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Highlights a card only when the typed value equals one of the eight amounts exactly
            // as a number, so "500" and "500.0" both select the 500 card, while "abc" parses to 0
            // and resets every card.
            @Override
            public void afterTextChanged(Editable editable) {
                String amountStr = FormInputHelper.getTrimmedText(amountInput);
                double amount = 0;
                try {
                    amount = Double.parseDouble(amountStr);
                } catch (Exception e) {
                    amount = 0;
                }

                if (Double.valueOf(amount).compareTo(Double.valueOf(500)) == 0) {
                    selectDenomination500();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(1000)) == 0) {
                    selectDenomination1000();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(1500)) == 0) {
                    selectDenomination1500();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(2000)) == 0) {
                    selectDenomination2000();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(3000)) == 0) {
                    selectDenomination3000();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(4000)) == 0) {
                    selectDenomination4000();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(5000)) == 0) {
                    selectDenomination5000();
                } else  if (Double.valueOf(amount).compareTo(Double.valueOf(10000)) == 0) {
                    selectDenomination10000();
                } else {
                    resetCard(card500, rupee500Text, amount500Text);
                    resetCard(card1000, rupee1000Text, amount1000Text);
                    resetCard(card1500, rupee1500Text, amount1500Text);
                    resetCard(card2000, rupee2000Text, amount2000Text);
                    resetCard(card3000, rupee3000Text, amount3000Text);
                    resetCard(card4000, rupee4000Text, amount4000Text);
                    resetCard(card5000, rupee5000Text, amount5000Text);
                    resetCard(card10000, rupee10000Text, amount10000Text);
                }
            }
        });

        // Read after the first request has started; this is fine because isDmt is only used when
        // building the reports at the end of the flow.
        if (getIntent().hasExtra("isDMT")) {
            isDmt = getIntent().getBooleanExtra("isDMT", false);
        }

        ViewUtils.setUpButton(payButton);
    }

    /**
     * Builds a UPI pay link and opens it through a chooser. The amount is fixed to two decimals
     * with half-up rounding, so "250" becomes "250.00" and "100.005" becomes "100.01". The tr
     * parameter is the current time in milliseconds, while tn carries the server-based reference
     * passed in as transactionId.
     */
    private void initiatePay(String amount, String payeeVpa, String payeeName, String transactionId) {
        amount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        String transactionRefId = Long.toString(System.currentTimeMillis());
        Uri uri = new Uri.Builder().scheme("upi").authority("pay").appendQueryParameter("mode", "04")
                .appendQueryParameter("pa", payeeVpa)
                .appendQueryParameter("pn", payeeName)
                .appendQueryParameter("orgid", "000000")
                .appendQueryParameter("tr", transactionRefId)
                .appendQueryParameter("tn", transactionId)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();

        Intent intent = new Intent();

        // The broadcast to MyReceiver is handed to the chooser as its IntentSender, which the
        // system fires with the chosen target; request code 0 with FLAG_UPDATE_CURRENT reuses one
        // PendingIntent across attempts.
        PendingIntent mPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // code for Android 12-S or,APIlevel=31, Build.VERSION_CODES.S=31
            mPendingIntent = PendingIntent.getBroadcast(AddMoney.this, 0, new Intent(this, MyReceiver.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            //code for below versions or,, APIlevel<31
            mPendingIntent = PendingIntent.getBroadcast(AddMoney.this, 0, new Intent(this, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        // When a specific UPI app was passed in, the intent is limited to that package, so the
        // chooser offers only it or nothing.
        if(selectedUpiApp != null) {
            intent.setPackage(selectedUpiApp.getAppPackageName());
        }

        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with), mPendingIntent.getIntentSender());

        // check if intent resolves
        if (null != chooser.resolveActivity(getPackageManager())) {
            // Request code 0 is the value onActivityResult checks before parsing the reply.
            startActivityForResult(chooser, 0);
        } else {
            AppUtils.showToast(AddMoney.this, MessageType.ERROR, getResources().getString(R.string.no_upi_app_found));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
