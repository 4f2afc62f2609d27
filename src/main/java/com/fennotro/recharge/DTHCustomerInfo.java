/*
 * Shows a DTH customer's number, operator and account details passed in by the caller, lets the
 * user edit the amount and pick or clear a promocode, and submits the recharge. Pressing pay
 * checks the amount, then either opens EnterPIN and waits for its result under code 9874 or
 * submits at once; tokenFlag records which path ran. submitRecharge posts the request, hands a
 * result back to the caller and finishes, and finishWithResponse does the same with a given
 * response string. The promocode picker returns under code 1234 and fills promocode fields that
 * submitRecharge later reads.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;

import java.util.HashMap;

import app.util.OperatorUtils;

import app.payment.menu.PaymentMenuListener;

import app.payment.upi.PinResultListener;

import app.util.ValidationUtils;

import app.dth.listeners.DthSubmitListener;
import app.dth.listeners.DthWalletBalanceListener;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;

public class DTHCustomerInfo extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {
    public TextView customerNumberText, customerNameText, balanceText, planNameText, planAmountText, operatorText, dueDateText, lastRechargeDateText, lastRechargeText, applyPromocodeText, promocodeText, promocodeIdText, promocodeDescriptionText;
    public EditText amountEditText;
    public ImageView operatorImage, removePromocodeImage;
    public Button payButton;
    /**
     * walletBalance starts at 0.00 and is replaced by onValue; onPaymentOptionsLoaded shows
     * whatever value it holds at that moment.
     */
    public String operatorId, operatorName, walletBalance = "0.00";
    public LinearLayout promocodeLayout, serviceBlockLayout;

    /**
     * Sent encrypted as checkToken: 1 after a successful PIN check, 0 when the PIN step is turned
     * off.
     */
    public String tokenFlag = "1";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing or false Status leaves the screen open without submitting.
            boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                tokenFlag = "1";
                submitRecharge(tokenFlag);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // promocode_id goes into a text view that submitRecharge reads, so the chosen ID
            // travels with the recharge. The code and its description are shown in
            // promocodeLayout, which replaces the apply link.
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdText.setText(promocode_id);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onPayClick(View view) {
        // Text that does not parse, empty text included, leaves the amount at 0.0 and counts as no
        // amount: abc gives 0.0 and the error, while 199 gives 199.0 and goes on.
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountEditText.getText().toString().trim());
        } catch (Exception ignored) {
        }
        if (amount.compareTo(0.0) <= 0) {
            amountEditText.setError(getResources().getString(R.string.please_enter_amount));
            amountEditText.requestFocus();
        } else {
            // The PIN step is on by default; only a stored validate_pin value of false turns it
            // off.
            Boolean validate_pin = true;
            SharedPreferences sp = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            if (sp.contains("validate_pin")) {
                validate_pin = sp.getBoolean("validate_pin", false);
            }

            if (validate_pin) {
                Intent intent = new Intent(DTHCustomerInfo.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "DTH");
                // The result comes back to onActivityResult under 9874, which submits only when
                // Status is true.
                startActivityForResult(intent, 9874);
            } else {
                tokenFlag = "0";
                submitRecharge(tokenFlag);
            }
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean isBBPSEnabled, Boolean isPayToBankEnabled, Boolean isWalletPaymentMode, Boolean isUPIPaymentMode, Boolean isCardPaymentMode, Boolean isNetBankingPaymentMode, String balance, String transferWalletBalance, String requiredAmount, String remainingAmount, Boolean allowIncompletePayment, String serviceCharge, Boolean isCardPaymentEnable, String bankBalance) {
        // The dialog shows the cached walletBalance field rather than the balance argument.
        String wallet_balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(DTHCustomerInfo.this);
        LayoutInflater inflater = LayoutInflater.from(DTHCustomerInfo.this);
        View v = inflater.inflate(R.layout.payment_menu, null);

        final RoundRectView walletLayout = v.findViewById(R.id.wallet_layout);
        final RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
        final TextView walletTitleText = v.findViewById(R.id.tvWallet);
        final TextView walletBalanceText = v.findViewById(R.id.tvWalletBalance);

        // The UPI choice appears only when isUPIPaymentMode is true; the wallet choice stays in
        // the view in every case.
        if (isUPIPaymentMode)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        // Create & show dialog
        AlertDialog dialog = OperatorUtils.createWalletDialog(getResources().getString(R.string.app_name_wallet), new Object[]{getResources().getString(R.string.app_name)}, walletTitleText, walletBalanceText, wallet_balance, builder, v);
        // A transparent window background lets the payment_menu layout show without the dialog's
        // own background behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners
        walletLayout.setOnClickListener(new DthWalletBalanceListener(DTHCustomerInfo.this, dialog, walletBalanceText));
        upiLayout.setOnClickListener(new DthSubmitListener(DTHCustomerInfo.this, dialog));
    }

    @Override
    public void onValue(String result) {
        // Stores the received string as walletBalance for the next payment menu, then sends a
        // ResponseHandler request to ApiUrls.WALLET_BALANCE with an empty parameter map, passing
        // this activity for its callbacks.
        walletBalance = result;
        ResponseHandler responseHandler = new ResponseHandler(DTHCustomerInfo.this, DTHCustomerInfo.this, ApiUrls.WALLET_BALANCE, new HashMap<>(), DTHCustomerInfo.this, true, 13);
        responseHandler.send();
    }

    @Override
    public void finishWithResponse(String pinVal) {
        // Returns pinVal as Response, together with the current amount text, to the caller and
        // then closes this screen.
        Intent rechargeOperator = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        rechargeOperator.putExtra("Response", pinVal);
        FormInputHelper.putTextExtra(amountEditText, rechargeOperator, "Amount");
        setResult(RESULT_OK, rechargeOperator);
        finish();
    }

    /**
     * Sends the recharge request and finishes at once with Response set to RECHARGE_SUBMITTED. The
     * caller gets this result without waiting for the server reply. The promocode ID is sent even
     * when none is chosen, as empty text.
     */
    public final void submitRecharge(String token) {
        HashMap<String, String> postData = new HashMap<>();
        ValidationUtils.putTextParam(customerNumberText, postData, "dth_number");
        // The operator and circle fields are filled by OperatorUtils from operatorId.
        OperatorUtils.putOperatorParams(operatorId, postData, "dth_operator", 25, "dth_circle");
        ValidationUtils.putEditTextParam(amountEditText, postData, "dth_amount");
        // Each posted field is encrypted with AppUtils.encryptAes. The promocode ID is read from
        // promocodeIdText, which holds text only after a code has been chosen and is emptied by
        // the remove icon.
        postData.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        postData.put("checkToken", AppUtils.encryptAes(token));

        new AuthPostRequest(DTHCustomerInfo.this, ApiUrls.DTH_RECHARGE, postData).send();

        // The result intent carries the amount text, so the caller gets it together with
        // RECHARGE_SUBMITTED.
        Intent rechargeOperator = new Intent(DTHCustomerInfo.this, DTHActivity.class);
        rechargeOperator.putExtra("Response", RequestTypes.RECHARGE_SUBMITTED.toString());
        FormInputHelper.putTextExtra(amountEditText, rechargeOperator, "Amount");
        setResult(RESULT_OK, rechargeOperator);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerNumberText = findViewById(R.id.tvCustomerNumber);
        customerNameText = findViewById(R.id.tvCustomerName);
        balanceText = findViewById(R.id.tvBalance);
        planNameText = findViewById(R.id.tvPlanName);
        planAmountText = findViewById(R.id.tvPlanAmount);
        operatorText = findViewById(R.id.tvOperator);
        amountEditText = findViewById(R.id.txtAmount);
        operatorImage = findViewById(R.id.ivOperator);
        payButton = findViewById(R.id.btnPay);
        dueDateText = findViewById(R.id.tvDueDate);
        lastRechargeDateText = findViewById(R.id.tvLastRechargeDate);
        lastRechargeText = findViewById(R.id.tvLastRecharge);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeImage = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        LinearLayout layout = findViewById(R.id.amount_layout);
        LinearLayout layoutView = findViewById(R.id.layout);
        serviceBlockLayout = findViewById(R.id.layout2);

        // Underlining makes the apply-promocode text look like a link.
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The promocode block starts hidden and is shown only after a code comes back under 1234.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present for any customer data to be filled in; otherwise the
        // fields keep their layout defaults, and operatorId and operatorName stay null.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Amount") && intent.hasExtra("Operator") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            String customerNumber = intent.getStringExtra("CustomerNumber");
            String amount = intent.getStringExtra("Amount");
            operatorName = intent.getStringExtra("Operator");
            operatorId = intent.getStringExtra("OperatorID");
            customerNumberText.setText(customerNumber);
            operatorText.setText(operatorName);
            amountEditText.setText(amount);
            // The operator logo arrives as a byte array and is decoded with
            // AppUtils.bytesToBitmap.
            byte[] imgByte = intent.getByteArrayExtra("OperatorImage");
            Bitmap operatorBitmap = AppUtils.bytesToBitmap(imgByte);
            operatorImage.setImageBitmap(operatorBitmap);

            // The account details are shown only when all seven of these extras are present;
            // otherwise those fields keep their layout defaults.
            if (intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount") && intent.hasExtra("CustomerBalance") && intent.hasExtra("NextDueDate") && intent.hasExtra("LastRechargeDate") && intent.hasExtra("LastRecharge")) {
                customerNameText.setText(intent.getStringExtra("CustomerName"));
                planNameText.setText(intent.getStringExtra("CustomerPlanName"));
                planAmountText.setText(intent.getStringExtra("CustomerPlanAmount"));
                balanceText.setText(intent.getStringExtra("CustomerBalance"));
                dueDateText.setText(intent.getStringExtra("NextDueDate"));
                lastRechargeDateText.setText(intent.getStringExtra("LastRechargeDate"));
                lastRechargeText.setText(intent.getStringExtra("LastRecharge"));
            }

            // Only an explicit IsDetailsView of false hides serviceBlockLayout; when the extra is
            // missing, the block stays visible.
            if (intent.hasExtra("IsDetailsView")) {
                boolean isDetailsView = ValidationUtils.getBooleanExtra(intent, "IsDetailsView", false);
                if (!isDetailsView)
                    serviceBlockLayout.setVisibility(View.GONE);
            }
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current amount text, the operator ID and the DTH service
                // type, and its reply reaches onActivityResult under 1234.
                Intent intent = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountEditText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "DTH");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID means the next submit sends an empty promocode ID.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.configureViews(payButton, applyPromocodeText, removePromocodeImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
