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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.gms.internal.firebase_auth_api.w9_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.data.MyReceiver1;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.UPIApp;
import com.fennotro.edigital_pe.R;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.payumoney.PayUMoneyPayment;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.constraints.RequestHandler;
import app.payment.upi.OrderIdListener;
import payment.WalletPaymentTask;
import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener;
import app.network.ResponseListener2;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.paytm.PaytmTransactionListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;

/**
 * The activity is its own listener for every request and SDK it starts, so all replies land in the
 * callbacks below and are told apart only by requestState or by the activity request code.
 */
public class AddMoneyNew extends AppCompatActivity implements ResponseListener2, StringCallback, ResponseListener, PaytmTransactionListener, OrderIdListener, PaymentResultWithDataListener {

    /**
     * The amount text is read fresh by validation, the UPI URI, every request body and the status
     * dialog, so editing it mid-flow changes what later steps send.
     */
    public TextInputEditText amountInput;
    public PaymentOption selectedPaymentOption;
    public Button addMoneyButton;
    public TextView walletBalanceView, titleView, messageView, minimumAmountView, maximumAmountView;
    public ImageView iconView;

    /**
     * Eight preset amount cards, each paired with a rupee label and an amount label; the three are
     * always recoloured together by highlightAmountOption or resetAmountOption.
     */
    public RoundRectView card500, card1000, card1500, card2000, card3000, card4000, card5000, card10000;
    public TextView rupee500Label, amount500Label, rupee1000Label, amount1000Label, rupee1500Label, amount1500Label,
            rupee2000Label, amount2000Label, rupee3000Label, amount3000Label, rupee4000Label, amount4000Label,
            rupee5000Label, amount5000Label, rupee10000Label, amount10000Label;

    /**
     * Tells onResponse which step the next reply belongs to; 0 matches no branch, so a reply
     * arriving before any step is set is ignored. Each UPI and verification method sets it before
     * starting its ApiRequest.
     */
    public Integer requestState = 0;
    /**
     * The direct UPI flow moves from 2 (account lookup) to 1 (pay intent) to one of 3, 4 or 5
     * (status report); 6 is used only for Razorpay verification.
     */
    public final Integer stepPayIntent = 1, stepAccountLookup = 2, stepPaymentStatus = 3, stepPendingStatus = 4, stepFailedStatus = 5, stepRazorpayVerify = 6;
    /**
     * Static, so the values persist across instances of this activity; this class only reads them,
     * for the status dialog and the upi_app_name field of status reports.
     */
    public static String upiAppName = "";
    public static Drawable appIcon;
    /**
     * Payee data for the UPI flow, filled either from the account lookup reply or from the app
     * chosen in SelectUPIApp; transactionRef is built in the pay-intent step and later sent as the
     * remark and as the fallback UTR.
     */
    public String upiId = "", payeeName = "", bankId = "", transactionRef = "";
    /**
     * When set, the pay intent is restricted to this app's package; it stays null on the
     * account-lookup path.
     */
    public UPIApp selectedUpiApp = null;
    /**
     * Compared with the option's api_id for options 7 to 11 to choose between PayU, Razorpay and
     * the fallback order request.
     */
    public String payuApiKey = "", razorpayApiKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_new);
        // Initialises the Paytm SDK with the application context every time this screen is
        // created, before any payment path can run.
        PaytmSDK.init(getApplication());

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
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

        TextInputLayout amountLayout = findViewById(R.id.ipAmount);
        addMoneyButton = findViewById(R.id.btnAddMoney);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        iconView = findViewById(R.id.ivIcon);
        minimumAmountView = findViewById(R.id.tvMinimumAmount);
        maximumAmountView = findViewById(R.id.tvMaximumAmount);

        Intent intent = getIntent();
        // All four extras must be present; otherwise selectedPaymentOption and the two keys keep
        // their defaults and the labels keep their layout text.
        if (intent.hasExtra("PaymentOption") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {
            selectedPaymentOption = (PaymentOption) intent.getSerializableExtra("PaymentOption");
            String paytmApiKey = intent.getStringExtra("paytm_api");
            payuApiKey = intent.getStringExtra("payu_api");
            razorpayApiKey = intent.getStringExtra("razorpay_api");

            titleView.setText(selectedPaymentOption.getTitle());
            messageView.setText(selectedPaymentOption.getMessage());
            iconView.setImageResource(selectedPaymentOption.getIcon());
            // These min and max texts are parsed back as the limits in onAddMoneyClick, so they
            // act as numbers, not just labels.
            minimumAmountView.setText(selectedPaymentOption.getMin_amt());
            maximumAmountView.setText(selectedPaymentOption.getMax_amt());
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = FormInputHelper.getTrimmedText(amountInput);
                Double amt;
                try {
                    amt = Double.parseDouble(amount);
                } catch (Exception e) {
                    amt = 0.0;
                }
                if (amt.compareTo(500.0) == 0) {
                    highlight500Option();
                } else if (amt.compareTo(1000.0) == 0) {
                    highlight1000Option();
                } else if (amt.compareTo(1500.0) == 0) {
                    highlight1500Option();
                } else if (amt.compareTo(2000.0) == 0) {
                    highlight2000Option();
                } else if (amt.compareTo(3000.0) == 0) {
                    highlight3000Option();
                } else if (amt.compareTo(4000.0) == 0) {
                    highlight4000Option();
                } else if (amt.compareTo(5000.0) == 0) {
                    highlight5000Option();
                } else if (amt.compareTo(10000.0) == 0) {
                    highlight10000Option();
                } else {
                    resetAmountOption(card500, amount500Label, rupee500Label);
                    resetAmountOption(card1000, amount1000Label, rupee1000Label);
                    resetAmountOption(card1500, amount1500Label, rupee1500Label);
                    resetAmountOption(card2000, amount2000Label, rupee2000Label);
                    resetAmountOption(card3000, amount3000Label, rupee3000Label);
                    resetAmountOption(card4000, amount4000Label, rupee4000Label);
                    resetAmountOption(card5000, amount5000Label, rupee5000Label);
                    resetAmountOption(card10000, amount10000Label, rupee10000Label);
                }
            }
        });

        new RequestHandler(this, this, this, false, 4).sendRequest();
        
        ViewUtils.styleButton(addMoneyButton);
    }

    /**
     * Marks one card as selected by painting its border and both labels color_2; callers reset the
     * other seven themselves.
     */
    public final void highlightAmountOption(RoundRectView card, TextView amountText, TextView rupeeText) {
        card.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amountText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Returns a card and its labels to black, the unselected look.
     */
    public final void resetAmountOption(RoundRectView card, TextView amountText, TextView rupeeText) {
        card.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amountText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupeeText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }
    
    /**
     * Builds a non-cancelable dialog summarising a UPI transfer from the shared fields: payee, UPI
     * id, current amount text, and app name and icon. The status selects the icon for "SUCCESS",
     * "FAILED" or "PENDING"; any other value leaves the icon as the layout defines it.
     */
    public final void showStatusDialog(String message, String status) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddMoneyNew.this);
        LayoutInflater inflater = LayoutInflater.from(AddMoneyNew.this);
        final View dialogView = inflater.inflate(R.layout.add_money_status_dialog, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
        TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
        TextView tvAppName = dialogView.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
        ImageView ivAppIcon = dialogView.findViewById(R.id.ivAppIcon);
        Button btnOk = dialogView.findViewById(R.id.btnOk);

        tvMessage.setText(message);
        if (status.equals("SUCCESS")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (status.equals("FAILED")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if (status.equals("PENDING")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }
        tvPayeeName.setText(payeeName);
        tvUPIID.setText(upiId);
        tvAmount.setText(amountInput.getText().toString().trim());
        tvAppName.setText(upiAppName);
        ivAppIcon.setImageDrawable(appIcon);

        alertDialogBuilder.setView(dialogView);
        // Only the OK button closes the dialog, and it also finishes the activity, so every status
        // path ends this screen.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AddMoneyNew.this.finish();
            }
        });

        ViewUtils.styleButton(btnOk);
    }

    /**
     * Parses the UPI app's reply, an &-separated key=value string, and reports the outcome to the
     * server; only the first list element is read. Keys match case-insensitively: Status
     * (lowercased) picks the branch, ApprovalRefNo is sent as utr_number, txnRef as upi_ref_id and
     * txnId as upi_txn_id. Example: "txnId=T1&Status=SUCCESS&ApprovalRefNo=A9&txnRef=R5" gives
     * payemtStatus "success", txnStatus "A9", upiResponseCode "R5" and upiRefId "T1".
     */
    public final void handleUpiResponse(ArrayList<String> approvalRefNo) {
        String str = approvalRefNo.get(0);
        String payemtStatus = "";
        // A null reply becomes "discard", which has no "=", so it is treated below as a user
        // cancel and reported as failed.
        String[] response = (str == null ? "discard" : str).split("&");
        String upiRefId = "", upiResponseCode = "", txnStatus = "", message = "";
        for (int i = 0; i < response.length; i++) {
            // Only the text between the first and second "=" is kept, so "k=a=b" yields "a". A
            // piece like "Status=" splits to a single element and counts as a cancel.
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    payemtStatus = equalStr[1].toLowerCase();
                } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    txnStatus = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    upiResponseCode = equalStr[1];
                } else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    upiRefId = equalStr[1];
                }
            } else {
                // Set for any piece without a value; the loop keeps going, so a later Status piece
                // can still decide the branch.
                message = "Payment cancelled by user.";
            }
        }

        // Values that are the literal text "null" are cleared so that word is never sent as an id.
        if (txnStatus.equals(null) || txnStatus.equals("null")) {
            txnStatus = "";
        }
        if (upiRefId.equals(null) || upiRefId.equals("null")) {
            upiRefId = "";
        }
        if (upiResponseCode.equals(null) || upiResponseCode.equals("null")) {
            upiResponseCode = "";
        }

        // With no approval reference, the transaction reference built in the pay-intent step is
        // sent as the UTR instead.
        if(txnStatus.equals("")){
            txnStatus = transactionRef;
        }
        // The branch sets what the server is told: success sends txn_status "1" with requestState
        // 3, and submitted sends "2" with state 4. Every other outcome, including failure, cancel
        // and unknown text, goes through reportUpiFailure with "3" and state 5. Every field passes
        // through AppUtils.encryptAes first.
        if (payemtStatus.equals("success")) {
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("to_bank", AppUtils.encryptAes(bankId));
            details.put("utr_number", AppUtils.encryptAes(txnStatus));
            details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encryptAes(upiRefId));
            details.put("upi_ref_id", AppUtils.encryptAes(upiResponseCode));
            details.put("remark", AppUtils.encryptAes(transactionRef));
            details.put("txn_status", AppUtils.encryptAes("1"));
            details.put("upi_app_name", AppUtils.encryptAes(upiAppName));
            requestState = stepPaymentStatus;
            // The reply returns to onResponse, whose stepPaymentStatus branch shows the result
            // dialog.
            new ApiRequest(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.ADD_MONEY_UPI, details, AddMoneyNew.this,true).execute();
        } else if (payemtStatus.equals("submitted")) {
            HashMap<String, String> details = new HashMap<String, String>();
            details.put("to_bank", AppUtils.encryptAes(bankId));
            details.put("utr_number", AppUtils.encryptAes(txnStatus));
            details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
            details.put("upi_txn_id", AppUtils.encryptAes(upiRefId));
            details.put("upi_ref_id", AppUtils.encryptAes(upiResponseCode));
            details.put("remark", AppUtils.encryptAes(transactionRef));
            details.put("txn_status", AppUtils.encryptAes("2"));
            details.put("upi_app_name", AppUtils.encryptAes(upiAppName));
            requestState = stepPendingStatus;
            new ApiRequest(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.ADD_MONEY_UPI, details, AddMoneyNew.this,true).execute();
        } else if (payemtStatus.equals("failure") || "Payment cancelled by user.".equals(message)) {
            reportUpiFailure(txnStatus, upiRefId, upiResponseCode);
        } else {
            reportUpiFailure(txnStatus, upiRefId, upiResponseCode);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The account lookup reply is a JSON object whose ac_holder_name, upi_id and id fill
            // the payee fields. A missing key or bad JSON shows the generic error toast and stops
            // before the remark fetch.
            if (requestState.compareTo(stepAccountLookup) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String bank = jsonObject.getString("name");
                    payeeName = jsonObject.getString("ac_holder_name");
                    upiId = jsonObject.getString("upi_id");
                    bankId = jsonObject.getString("id");

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(AddMoneyNew.this, MessageType.ERROR, getResources().getString(R.string.error));
                    return;
                }
                fetchPaymentDetails();
            } else if (requestState.compareTo(stepPayIntent) == 0) {
                // NOT_FOUND means no remark was returned; the flow stops with a warning and no UPI
                // app is opened.
                if (response.equals(RequestTypes.NOT_FOUND.toString())) {
                    AppUtils.showToast(AddMoneyNew.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_remark));
                } else {
                    // The remark reply is joined to the user's id: id 42 with reply "R7" gives
                    // "42.R7", used as the note tn and later as the remark.
                    transactionRef = AppUtils.currentUser.getId() + "." + response;

                    String amount = FormInputHelper.getTrimmedText(amountInput);
                    String pa = upiId;
                    String pn = payeeName;
                    String tn = transactionRef;
                    // The am parameter is rounded to two decimals with HALF_UP: "250.5" becomes
                    // "250.50" and "99.995" becomes "100.00".
                    BigDecimal amountBigDecimal = new BigDecimal(amount);
                    amountBigDecimal = amountBigDecimal.setScale(2, RoundingMode.HALF_UP);
                    amount = amountBigDecimal.toPlainString();
                    // tr is the current time in milliseconds, so each attempt gets a fresh id
                    // while tn carries the server remark.
                    String refID = Long.toString(System.currentTimeMillis());

                    // Uri.Builder encodes each appended value, so payee names with spaces or
                    // symbols stay intact in the URI.
                    Uri uri = Uri.parse("upi://pay").buildUpon()
                            .appendQueryParameter("mode", "04")
                            .appendQueryParameter("pa", pa)
                            .appendQueryParameter("pn", pn)
                            .appendQueryParameter("orgid", "000000")
                            .appendQueryParameter("tr", refID)
                            .appendQueryParameter("tn", tn)
                            .appendQueryParameter("am", amount)
                            .appendQueryParameter("cu", "INR")
                            .build();

                    int flag;
                    // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                    // FLAG_MUTABLE is added there and older versions use 0. FLAG_UPDATE_CURRENT
                    // reuses any existing PendingIntent with request code 0, updating its extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_MUTABLE;
                    } else {
                        flag = 0;
                    }
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AddMoneyNew.this, 0, new Intent(AddMoneyNew.this, MyReceiver1.class), flag | PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent upiIntent = new Intent();
                    upiIntent.setAction(Intent.ACTION_VIEW);
                    upiIntent.setData(uri);

                    if (selectedUpiApp != null) {
                        upiIntent.setPackage(selectedUpiApp.getAppPackageName());
                    }
                    // Passing the IntentSender makes the chooser report the chosen target to
                    // MyReceiver1.
                    Intent chooserIntent = Intent.createChooser(upiIntent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());

                    // Checking resolveActivity avoids ActivityNotFoundException when no app can
                    // open the URI. Request code 0 routes the app's reply to handleUpiResponse.
                    if (chooserIntent.resolveActivity(AddMoneyNew.this.getPackageManager()) != null) {
                        startActivityForResult(chooserIntent, 0);
                    } else {
                        AppUtils.showToast(AddMoneyNew.this, MessageType.WARNING, getResources().getString(R.string.no_upi_app_found));
                    }
                }
            } else if (requestState.compareTo(stepPaymentStatus) == 0) {
                // Only exact SUCCESS or FAILED replies show a dialog; any other text leaves the
                // screen unchanged.
                if (response.equals(RequestTypes.SUCCESS.toString())) {
                    showStatusDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
                } else if (response.equals(RequestTypes.FAILED.toString())) {
                    showStatusDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
                }
            } else if (requestState.compareTo(stepPendingStatus) == 0) {
                // For a submitted payment, both server replies show a pending dialog; only the
                // message differs.
                if (response.equals(RequestTypes.SUCCESS.toString())) {
                    showStatusDialog(getResources().getString(R.string.txn_pending), "PENDING");
                } else if (response.equals(RequestTypes.FAILED.toString())) {
                    showStatusDialog(getResources().getString(R.string.txn_pending_1), "PENDING");
                }
            } else if (requestState.compareTo(stepFailedStatus) == 0) {
                // A failure report shows the failed dialog whether the server answered SUCCESS or
                // FAILED.
                if (response.equals(RequestTypes.SUCCESS.toString()) || response.equals(RequestTypes.FAILED.toString())) {
                    showStatusDialog(getResources().getString(R.string.txn_failed), "FAILED");
                }
            } else if (requestState.compareTo(stepRazorpayVerify) == 0) {
                // Status "1" confirms the top-up and finishes the screen; any other status shows
                // the server's message. Bad JSON is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        AppUtils.showToast(AddMoneyNew.this, MessageType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(AddMoneyNew.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the typed amount against the min and max labels, then dispatches on the option id.
     * Unparseable text counts as 0.0, so a bad amount gets the "enter amount" error and
     * unparseable limits become 0.0. With min 100 and max 5000: empty asks for an amount, 50 gets
     * the minimum error, 100 and 5000 pass, and 5000.01 gets the maximum error.
     */
    public void onAddMoneyClick(View view) {
        Boolean isValid = false;
        String txtAmount = FormInputHelper.getTrimmedText(amountInput);
        Double amount, minimumAmount, maximumAmount;

        try {
            amount = Double.parseDouble(txtAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            minimumAmount = Double.parseDouble(minimumAmountView.getText().toString().trim());
        } catch (Exception e) {
            minimumAmount = 0.0;
        }

        try {
            maximumAmount = Double.parseDouble(maximumAmountView.getText().toString().trim());
        } catch (Exception e) {
            maximumAmount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            isValid = false;
            amountInput.setError("Minimum amount to be added to wallet is ₹ " + minimumAmountView.getText().toString().trim());
            amountInput.requestFocus();
        } else if (amount.compareTo(maximumAmount) <= 0) {
            isValid = true;
        } else {
            isValid = false;
            amountInput.setError("Maximum amount to be added to wallet is ₹ " + maximumAmountView.getText().toString().trim());
            amountInput.requestFocus();
        }

        if (isValid) {
            // Ids with no case here do nothing after passing validation.
            switch (selectedPaymentOption.getId()) {
                case 1:
                    // Option 1 starts the full UPI chain with an account lookup. Option 2 lets the
                    // user choose a UPI app first and continues in onActivityResult with code
                    // 1234.
                    requestState = stepAccountLookup;
                    new ApiRequest(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.UPI_ACCOUNT_DETAILS, new HashMap<>(), AddMoneyNew.this,true).execute();
                    break;
                case 2:
                    Intent intent1 = new Intent(AddMoneyNew.this, SelectUPIApp.class);
                    intent1.putExtra("isOptionsView", true);
                    startActivityForResult(intent1, 1234);
                    break;
                case 3:
                    // Option 3 passes the trimmed amount text and "1" to w9_2, with this activity
                    // as its listeners.
                    w9_2 qrCodePayment = new w9_2(AddMoneyNew.this, AddMoneyNew.this, FormInputHelper.getTrimmedText(amountInput), "1", AddMoneyNew.this,true);
                    qrCodePayment.c();
                    break;
                case 4:
                    // Options 4, 5, 6 and 12 hand the amount text to another screen and finish
                    // this one, so their results never return here.
                    startActivity(new Intent(AddMoneyNew.this, QRActivity.class).putExtra("Amount", amountInput.getText().toString().trim()));
                    finish();
                    break;
                case 5:
                    startActivity(new Intent(AddMoneyNew.this, CollectPayRequest.class).putExtra("Amount", amountInput.getText().toString().trim()));
                    finish();
                    break;
                case 6:
                    startActivity(new Intent(AddMoneyNew.this, FundRequest.class).putExtra("Amount", amountInput.getText().toString().trim()));
                    finish();
                    break;
                case 7:
                    // Options 7 to 11 share one pattern. An api_id equal to payuApiKey goes to
                    // PayU with the option id, one equal to razorpayApiKey creates a Razorpay
                    // order, and any other value requests a gateway order with the option id as
                    // payment_mode.
                    if (selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, FormInputHelper.getTrimmedText(amountInput), 7);
                        payUMoneyPayment.fetchPaymentParams();
                    } else if (selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        createPaymentOrder();
                    } else {
                        requestPaymentMode(7);
                    }
                    break;
                case 8:
                    if (selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, FormInputHelper.getTrimmedText(amountInput), 8);
                        payUMoneyPayment.fetchPaymentParams();
                    } else if (selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        createPaymentOrder();
                    } else {
                        requestPaymentMode(8);
                    }
                    break;
                case 9:
                    if (selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, FormInputHelper.getTrimmedText(amountInput), 9);
                        payUMoneyPayment.fetchPaymentParams();
                    } else if (selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        createPaymentOrder();
                    } else {
                        requestPaymentMode(9);
                    }
                    break;
                case 10:
                    if (selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, FormInputHelper.getTrimmedText(amountInput), 10);
                        payUMoneyPayment.fetchPaymentParams();
                    } else if (selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        createPaymentOrder();
                    } else {
                        requestPaymentMode(10);
                    }
                    break;
                case 11:
                    if (selectedPaymentOption.getApi_id().equals(payuApiKey)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyNew.this, AddMoneyNew.this, FormInputHelper.getTrimmedText(amountInput), 11);
                        payUMoneyPayment.fetchPaymentParams();
                    } else if (selectedPaymentOption.getApi_id().equals(razorpayApiKey)) {
                        createPaymentOrder();
                    } else {
                        requestPaymentMode(11);
                    }
                    break;
                case 12:
                    startActivity(new Intent(AddMoneyNew.this, RazorpayAddMoneyUPI.class).putExtra("Amount", amountInput.getText().toString().trim()));
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onOrderIdReceived(String paymentLink) {
        String amount = null;
        BigDecimal price;
        try {
            price = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }
        price = price.multiply(new BigDecimal(100));
        price = price.stripTrailingZeros();
        amount = price.toPlainString();

        switch (selectedPaymentOption.getId()) {
            case 7:
                WalletPaymentTask nativePayment7 = new WalletPaymentTask(AddMoneyNew.this, AddMoneyNew.this, amount, paymentLink, "Add to Wallet", true, false, false, false);
                nativePayment7.execute();
                break;
            case 8:
                WalletPaymentTask nativePayment8 = new WalletPaymentTask(AddMoneyNew.this, AddMoneyNew.this, amount, paymentLink, "Add to Wallet", false, false, false, true);
                nativePayment8.execute();
                break;
            case 9:
                WalletPaymentTask nativePayment9 = new WalletPaymentTask(AddMoneyNew.this, AddMoneyNew.this, amount, paymentLink, "Add to Wallet", false, false, true, false);
                nativePayment9.execute();
                break;
            case 10:
                WalletPaymentTask nativePayment10 = new WalletPaymentTask(AddMoneyNew.this, AddMoneyNew.this, amount, paymentLink, "Add to Wallet", false, true, false, false);
                nativePayment10.execute();
                break;
            case 11:
                WalletPaymentTask nativePayment11 = new WalletPaymentTask(AddMoneyNew.this, AddMoneyNew.this, amount, paymentLink, "Add to Wallet", false, true, false, false);
                nativePayment11.execute();
                break;
        }
    }

    /**
     * Sends the amount and the option id as payment_mode, both through encryptAes, to the gateway
     * order URL via u9_2, with this activity as listener.
     */
    public final void requestPaymentMode(int paymentMode) {
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        details.put("payment_mode", AppUtils.encryptAes(String.valueOf(paymentMode)));
        new u9_2(AddMoneyNew.this,AddMoneyNew.this, ApiUrls.PAYMENT_GATEWAY_ORDER, details, AddMoneyNew.this, true, 10).f();
    }


    /**
     * Sends only the amount to the Razorpay order URL via ApiTask, with this activity as listener;
     * requestState is not changed here.
     */
    public final void createPaymentOrder() {
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        new ApiTask(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.RAZORPAY_CREATE_ORDER, details, AddMoneyNew.this,true, 9).execute();
    }

    @Override
    public void onValue(String value) {
        walletBalanceView.setText(value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Only RESULT_OK or result code 11 is handled; other codes report nothing to the
            // server. Missing data becomes "nothing", which has no "=" and is reported as a
            // cancel, that is, a failure.
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<String>();
                    dataList.add(response);
                    handleUpiResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<String>();
                    dataList.add("nothing");
                    handleUpiResponse(dataList);
                }
            }
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }
            try {
                String response = data.getStringExtra("response");
                // A null or malformed response, or a missing STATUS or RESPMSG key, is only logged
                // and the screen stays open.
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("STATUS");
                String msg = jsonObject.getString("RESPMSG");

                if (status.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(AddMoneyNew.this, MessageType.SUCCESS, msg);
                    finish();
                } else {
                    AppUtils.showToast(AddMoneyNew.this, MessageType.ERROR, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The chosen app supplies payee name, UPI id and bank id directly, skipping
                    // the account lookup, before the remark fetch.
                    selectedUpiApp = (UPIApp) data.getSerializableExtra("UPIApp");
                    selectedUpiApp.getBankName();
                    payeeName = selectedUpiApp.getAcHolderName();
                    upiId = selectedUpiApp.getUpiId();
                    bankId = selectedUpiApp.getBankId();

                    fetchPaymentDetails();
                }
            }
        } else if (requestCode == 4567) {
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<String>();
                    dataList.add(response);
                    // Link-based payments are not reported to the server; handleUpiSdkResponse
                    // only decides whether to close the screen.
                    handleUpiSdkResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<String>();
                    dataList.add("nothing");
                    handleUpiSdkResponse(dataList);
                }
            }
        } else if (requestCode == 9999) {
            if (data == null) {
                return;
            }

            try {
                // The key here is "Response" with a capital R, unlike the "response" key read for
                // request code 2.
                String response = data.getStringExtra("Response");
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("STATUS");
                String msg = jsonObject.getString("RESPMSG");

                if (status.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(AddMoneyNew.this, MessageType.SUCCESS, msg);
                    finish();
                } else {
                    AppUtils.showToast(AddMoneyNew.this, MessageType.ERROR, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the Status value, from the same &-separated format handleUpiResponse parses.
     * Success or submitted finishes the activity; anything else, including a cancel or null reply,
     * keeps the user on this screen to try again.
     */
    public final void handleUpiSdkResponse(ArrayList<String> approvalRefNo) {
        String str = approvalRefNo.get(0);
        String payemtStatus = "";
        String[] response = (str == null ? "discard" : str).split("&");

        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    payemtStatus = equalStr[1].toLowerCase();
                }
            }
        }
        if (payemtStatus.equals("success") || payemtStatus.equals("submitted")) {
            finish();
        }
    }

    /**
     * Second step of the UPI flow. upiId, payeeName and bankId must already be filled, because the
     * reply handler builds the pay URI from them.
     */
    public final void fetchPaymentDetails() {
        requestState = stepPayIntent;
        new ApiRequest(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.ADD_MONEY_REMARK, new HashMap<>(), AddMoneyNew.this,true).execute();
    }

    /**
     * Sends the order id, payment id and signature together with the current amount; the reply is
     * handled in onResponse's stepRazorpayVerify branch.
     */
    public final void verifyRazorpayPayment(String razorpayOrderId, String razorpayPaymentId, String razorpaySignature) {
        requestState = stepRazorpayVerify;
        HashMap<String, String> details = new HashMap<>();
        details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        details.put("razorpay_order_id", AppUtils.encryptAes(razorpayOrderId));
        details.put("razorpay_payment_id", AppUtils.encryptAes(razorpayPaymentId));
        details.put("razorpay_signature", AppUtils.encryptAes(razorpaySignature));
        new ApiRequest(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.RAZORPAY_VERIFY_PAYMENT, details, AddMoneyNew.this,true).execute();
    }

    /**
     * Sends the same fields as the success report in handleUpiResponse but with txn_status "3" and
     * requestState 5, so the reply shows the failed dialog.
     */
    public final void reportUpiFailure(String txnStatus, String upiRefId, String upiResponseCode) {
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("to_bank", AppUtils.encryptAes(bankId));
        details.put("utr_number", AppUtils.encryptAes(txnStatus));
        details.put("amount", AppUtils.encryptAes(amountInput.getText().toString().trim()));
        details.put("upi_txn_id", AppUtils.encryptAes(upiRefId));
        details.put("upi_ref_id", AppUtils.encryptAes(upiResponseCode));
        details.put("remark", AppUtils.encryptAes(transactionRef));
        details.put("txn_status", AppUtils.encryptAes("3"));
        details.put("upi_app_name", AppUtils.encryptAes(upiAppName));
        requestState = stepFailedStatus;
        new ApiRequest(AddMoneyNew.this, AddMoneyNew.this, ApiUrls.ADD_MONEY_UPI, details, AddMoneyNew.this,true).execute();
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        try {
            verifyRazorpayPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Codes 2, 3, 0 and 6 get specific text appended after the prefix; any other code shows
        // only the generic prefix.
        String errorMsg = getResources().getString(R.string.error) + ": ";
        if (i == 2) {
            errorMsg += getResources().getString(R.string.network_error);
        } else if (i == 3) {
            errorMsg += getResources().getString(R.string.invalid_options);
        } else if (i == 0) {
            errorMsg += getResources().getString(R.string.payment_cancelled);
        } else if (i == 6) {
            errorMsg += getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(AddMoneyNew.this, MessageType.ERROR, errorMsg);
    }

    @Override
    public void onResult(Boolean isPaymentApp, String link) {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.pay_with));

        if (chooserIntent.resolveActivity(AddMoneyNew.this.getPackageManager()) != null) {
            startActivityForResult(chooserIntent, 4567);
        } else {
            AppUtils.showToast(AddMoneyNew.this, MessageType.WARNING, getResources().getString(R.string.no_upi_app_found));
        }

    }

    @Override
    public void startPaytmPayment(String orderId, String merchantId, String transactionToken, String callbackUrl, String amount) {
        Intent intent = new Intent(AddMoneyNew.this, PaytmPaymentActivity.class);
        FormInputHelper.putTextExtra(amountInput, intent, "amount");
        intent.putExtra("payment_mode", selectedPaymentOption.getId());
        intent.putExtra("order_id", orderId);
        intent.putExtra("mid", merchantId);
        intent.putExtra("txnToken", transactionToken);
        intent.putExtra("callbackurl", callbackUrl);
        startActivityForResult(intent, 9999);
    }

    /**
     * setText already fires afterTextChanged, which highlights by parsed value. The direct call
     * afterwards leaves the 500 card highlighted even if its label does not parse to exactly
     * 500.0. The other preset handlers follow the same pattern.
     */
    public void on500Click(View view) {
        amountInput.setText(amount500Label.getText().toString().trim());
        highlight500Option();
    }

    public void on1000Click(View view) {
        amountInput.setText(amount1000Label.getText().toString().trim());
        highlight1000Option();
    }

    public void on1500Click(View view) {
        amountInput.setText(amount1500Label.getText().toString().trim());
        highlight1500Option();
    }

    public void on2000Click(View view) {
        amountInput.setText(amount2000Label.getText().toString().trim());
        highlight2000Option();
    }

    public void on3000Click(View view) {
        amountInput.setText(amount3000Label.getText().toString().trim());
        highlight3000Option();
    }

    public void on4000Click(View view) {
        amountInput.setText(amount4000Label.getText().toString().trim());
        highlight4000Option();
    }

    public void on5000Click(View view) {
        amountInput.setText(amount5000Label.getText().toString().trim());
        highlight5000Option();
    }

    public void on10000Click(View view) {
        amountInput.setText(amount10000Label.getText().toString().trim());
        highlight10000Option();
    }

    /**
     * Selects one card and resets the other seven, so at most one card looks selected; the seven
     * sibling methods differ only in which card is highlighted.
     */
    public final void highlight500Option() {
        highlightAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight1000Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        highlightAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight1500Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        highlightAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight2000Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        highlightAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight3000Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        highlightAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight4000Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        highlightAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight5000Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        highlightAmountOption(card5000, amount5000Label, rupee5000Label);
        resetAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    public final void highlight10000Option() {
        resetAmountOption(card500, amount500Label, rupee500Label);
        resetAmountOption(card1000, amount1000Label, rupee1000Label);
        resetAmountOption(card1500, amount1500Label, rupee1500Label);
        resetAmountOption(card2000, amount2000Label, rupee2000Label);
        resetAmountOption(card3000, amount3000Label, rupee3000Label);
        resetAmountOption(card4000, amount4000Label, rupee4000Label);
        resetAmountOption(card5000, amount5000Label, rupee5000Label);
        highlightAmountOption(card10000, amount10000Label, rupee10000Label);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
