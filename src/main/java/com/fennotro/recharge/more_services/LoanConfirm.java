/*
 * Second step of the loan payment: it shows the details passed from Loan, lets the user edit the
 * amount and attach or remove a promo code, and then submits the payment. onConfirmClick rejects a
 * non-positive amount. It then either asks for a PIN through EnterPIN with code 9874, whose result
 * onActivityResult passes on to submitLoan, or calls submitLoan at once. submitLoan posts the
 * encrypted fields and ends the activity with a submitted response for Loan's code-7001 branch,
 * and finishWithResponse returns other responses the same way. onValue and onPaymentOptionsLoaded
 * build the wallet/UPI payment menu from a stored balance.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fennotro.recharge.SelectPromocode;

import app.api.response.ResponseHandler;

import java.util.HashMap;

import app.payment.upi.PinResultListener;

import app.network.AuthPostRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;

import app.recharge.listeners.LoanBalanceCheckListener;
import app.recharge.listeners.LoanConfirmSubmitListener;

import app.payment.menu.PaymentMenuListener;

import app.util.OperatorUtils;

import app.util.ValidationUtils;

public class LoanConfirm extends AppCompatActivity implements StringCallback, PaymentMenuListener, PinResultListener {
    /**
     * walletBalance shows "0.00" until onValue stores a real balance. pinStatus becomes the
     * checkToken field: "1" after a successful PIN entry, "0" when PIN entry is turned off.
     */
    public String operatorName, loanNumber, operatorId, customerMobile, walletBalance = "0.00", pinStatus = "1";
    public TextView operatorText, loanNumberText, mobileText, applyPromoText, promoIdText, promoCodeText, promoDescriptionText;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removePromoIcon;
    public LinearLayout promoLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9874 is the EnterPIN result. Submission happens only when the "Status" extra is
        // true, and a missing extra counts as false, so nothing is sent.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if(status) {
                pinStatus = "1";
                submitLoan(pinStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promoIdText.setText(promocode_id);
            promoCodeText.setText(promocode);
            promoDescriptionText.setText(description);
            promoLayout.setVisibility(View.VISIBLE);
            applyPromoText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View v) {
        Double amt;
        try {
            amt = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amt = 0.0;
        }

        // Input such as "abc" parses to 0.0, and 0.0 or a negative value sets the field error. An
        // amount of 250 goes on to the PIN check.
        if(amt.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN entry is required unless the user turned it off
            Boolean isRecharge = true;
            SharedPreferences prefs = getSharedPreferences("pin_pref", 0);
            // If the "validate_pin" key has never been written, isRecharge stays true, so a PIN is
            // asked for by default.
            if (prefs.contains("validate_pin")) {
                isRecharge = prefs.getBoolean("validate_pin", false);
            }

            if(isRecharge) {
                Intent intent = new Intent(LoanConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "");
                startActivityForResult(intent, 9874);
            } else {
                pinStatus = "0";
                submitLoan(pinStatus);
            }
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean adv, Boolean credit, Boolean debit, Boolean upi, Boolean wallet, Boolean atomWallet,
                                String adv_min, String credit_min, String debit_min, String atomWallet_min, Boolean is_debited, String orderId, Boolean input_amount_editable, String openWalletAddress) {

        AlertDialog.Builder builder = new AlertDialog.Builder(LoanConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(LoanConfirm.this);
        View menu = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = menu.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = menu.findViewById(R.id.upi_layout);
        TextView walletName = menu.findViewById(R.id.tvWallet);
        TextView walletAmount = menu.findViewById(R.id.tvWalletBalance);

        // The UPI option is shown only when the upi flag is true; this method reads no other flag.
        if(upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet name and balance views are handed to OperatorUtils.buildWalletDialog together
        // with the stored walletBalance, so onValue must store the balance before the options
        // request is made.
        AlertDialog alertDialog = OperatorUtils.buildWalletDialog(getResources().getString(R.string.app_name_wallet), new Object[]{getResources().getString(R.string.app_name)}, walletName, walletAmount, walletBalance, builder, menu);

        // A ColorDrawable of 0 is fully transparent, so only the menu layout's own rounded shapes
        // show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.show();

        // Both listeners get the dialog so they can act on it; the wallet listener also gets the
        // balance view.
        walletLayout.setOnClickListener(new LoanBalanceCheckListener(this, alertDialog, walletAmount));

        upiLayout.setOnClickListener(new LoanConfirmSubmitListener(LoanConfirm.this, alertDialog));
    }

    @Override
    public void onValue(String result) {
        // The balance is stored first because the payment menu built later reads walletBalance.
        walletBalance = result;
        // Requests the payment options with an empty parameter map, passing this activity as its
        // callback.
        ResponseHandler responseHandler = new ResponseHandler(LoanConfirm.this, LoanConfirm.this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), LoanConfirm.this, true, 13);
        responseHandler.send();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void finishWithResponse(String result) {
        Intent intent = new Intent(LoanConfirm.this, Loan.class);
        intent.putExtra("Response", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitLoan(String checkToken) {
        String url = ApiUrls.LOAN_PAYMENT;
        HashMap<String, String> map = new HashMap<>();
        // Each identifier is sent through AppUtils.encryptAes. The amount is added through
        // ValidationUtils.putInput, read from the editable field so that any change the user made
        // is sent.
        map.put("loan_number", AppUtils.encryptAes(loanNumber));
        map.put("operator_id", AppUtils.encryptAes(operatorId));
        map.put("customer_mobile_number", AppUtils.encryptAes(customerMobile));
        ValidationUtils.putInput(amountInput, map, "amount");
        // After the promo code is removed, promoIdText is cleared, so an empty promocode id is
        // sent.
        map.put("promocode_id", AppUtils.encryptAes(promoIdText.getText().toString().trim()));
        map.put("checkToken", AppUtils.encryptAes(checkToken));
        AuthPostRequest request = new AuthPostRequest(LoanConfirm.this, url, map);
        request.send();

        // Right after sending, the activity returns PAYMENT_REQUEST_SUBMITTED to Loan and closes,
        // which makes Loan show its summary dialog without waiting for this request's reply.
        Intent intent = new Intent(LoanConfirm.this, Loan.class);
        intent.putExtra("Response", RequestTypes.PAYMENT_REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_confirm);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        loanNumberText = findViewById(R.id.tvLoanNumber);
        mobileText = findViewById(R.id.tvCustomerMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromoText = findViewById(R.id.tvApplyPromocode);
        promoLayout = findViewById(R.id.promocode_layout);
        promoIdText = findViewById(R.id.tvPromocodeID);
        promoCodeText = findViewById(R.id.tvPromocode);
        removePromoIcon = findViewById(R.id.ivRemove);
        promoDescriptionText = findViewById(R.id.tvPromocodeDescription);

        // setPaintFlags replaces all paint flags with only the underline flag.
        applyPromoText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promoLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The views are filled only when all six extras sent by Loan.onProceedClick are present;
        // otherwise the fields stay null and the views stay empty.
        if (intent.hasExtra("Operator") && intent.hasExtra("LoanNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("CustomerMobileNumber")) {
            operatorName = intent.getStringExtra("Operator");
            loanNumber = intent.getStringExtra("LoanNumber");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            customerMobile = intent.getStringExtra("CustomerMobileNumber");

            loanNumberText.setText(loanNumber);
            mobileText.setText(customerMobile);
            amountInput.setText(amount);
            operatorText.setText(operatorName);

            // These are the PNG bytes Loan encoded from the operator bitmap, decoded back for
            // display.
            byte[] imageResourceId = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(imageResourceId));
        }

        applyPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LoanConfirm.this, SelectPromocode.class);
                // The promo screen gets the amount currently in the field, not the amount
                // originally passed in, plus the operator id.
                FormInputHelper.putTextExtra(amountInput, intent1, "recharge_amount");
                intent1.putExtra("operator_id", operatorId);
                intent1.putExtra("service_type", "");
                startActivityForResult(intent1, 1234);
            }
        });

        removePromoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id matters because submitLoan reads promoIdText directly; the views
                // then return to the state onCreate set up.
                promoIdText.setText("");
                promoCodeText.setText("");
                promoDescriptionText.setText("");
                promoLayout.setVisibility(View.GONE);
                applyPromoText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.styleViews(confirmButton, applyPromoText, removePromoIcon);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button; super is called only for its return value.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
