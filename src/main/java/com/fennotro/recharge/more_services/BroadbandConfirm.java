/*
 * Confirms a broadband payment before it is sent. It fills the screen from the launching intent,
 * optionally shows a fetched bill, and lets the user attach a promocode chosen in SelectPromocode.
 * On confirm it either routes through EnterPIN or submits at once, and submitRecharge posts the
 * encrypted fields and finishes with a result. A wallet/UPI menu path also exists: onValue stores
 * a balance and requests payment options, then onPaymentOptionsLoaded shows the menu dialog. The
 * hidden promocode ID view, checkToken and balance are the state that these callbacks share.
 */
package com.fennotro.recharge.more_services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.annotation.Nullable;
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
import app.network.RequestTypes;
import app.network.ViewUtils;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.StringCallback;
import app.payment.menu.PaymentMenuListener;
import app.recharge.listeners.BroadbandBalanceCheckListener;
import app.recharge.listeners.BroadbandSubmitListener;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

public class BroadbandConfirm extends AppCompatActivity implements StringCallback, PinResultListener, PaymentMenuListener {

    public TextView operatorText, numberText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, mobileNumberText;
    public TextView customerNameText, billDueDateText, billAmountText, billNumberText, billPeriodText, billDateText;
    public EditText amountEdit;
    public LinearLayout promocodeLayout, billLayout;
    public ImageView removePromocodeImage, operatorImage;
    public Button confirmButton;
    public String operatorName, number, operatorId, mobileNumber;
    /**
     * Sent to the server as the checkToken parameter: "1" after a successful PIN entry and "0"
     * when PIN validation is turned off in preferences.
     */
    public String checkToken = "1";
    /**
     * Holds "0.00" until onValue replaces it with the reported balance; the payment menu dialog
     * shows whatever is stored here.
     */
    public String balance = "0.00";

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: PIN entry result, 1234: promocode selection result
        if(requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            Boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            // A missing "Status" extra counts as false, so the screen stays open and nothing is
            // submitted.
            if (status) {
                checkToken = "1";
                submitRecharge(checkToken);
            }
        } else if(requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            String promcodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            // The ID goes into a view rather than a field; submitRecharge later reads it back from
            // this view, so it is the only record of the chosen promocode.
            promocodeIdText.setText(promcodeID);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Request code 0 is passed straight through with its result code and data, without any
            // check on them.
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        Double amount;
        try {
            // Empty or non-numeric input throws and falls to 0.0, so "", "abc" and "-5" all fail
            // the positive-amount check below; "150" passes.
            amount = Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        int comparison = amount.compareTo(0.0);
        if (comparison <= 0) {
            amountEdit.setError(getResources().getString(R.string.please_enter_amount));
            amountEdit.requestFocus();
        } else {
            // PIN entry is required by default: it is skipped only when "validate_pin" exists in
            // "pin_pref" and is stored as false. The getBoolean default is never used, because
            // contains() is checked first.
            Boolean service = true;
            SharedPreferences appPrefs = BroadbandConfirm.this.getSharedPreferences("pin_pref",
                    Context.MODE_PRIVATE);
            if (appPrefs.contains("validate_pin")) {
                service = appPrefs.getBoolean("validate_pin", false);
            }

            if (service) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "BroadBand");
                // The submission continues in onActivityResult once EnterPIN returns with Status
                // true.
                startActivityForResult(intent, 9874);
            } else {
                checkToken = "0";
                submitRecharge(checkToken);
            }
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean isWallet, Boolean isDebitCard, Boolean isCreditCard, Boolean isUPI, Boolean isNetBanking, Boolean isEmi, String bankName, String bankImage, String ifsc, String upi, Boolean isMerchantEligibleForCardless, String merchantId, Boolean isMerchantEligibleForPayLater, String paylaterOfferKey) {
        // Of the payment flags, only isUPI is used, and it only decides whether the UPI option
        // appears; the wallet option is always shown.
        final AlertDialog.Builder builder = new AlertDialog.Builder(BroadbandConfirm.this);
        View view = LayoutInflater.from(BroadbandConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView wallet_layout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = (TextView) view.findViewById(R.id.tvWalletBalance);

        if(isUPI) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        String title = getResources().getString(R.string.app_name_wallet);
        String place_holder = getResources().getString(R.string.app_name);
        final AlertDialog dialog =  OperatorUtils.createWalletDialog(title, new Object[]{place_holder}, tvWallet, tvWalletBalance, balance, builder, view);

        // A transparent window background leaves only the inflated layout visible inside the
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Both listeners receive the dialog, so each can dismiss it when its option is tapped; the
        // wallet one also gets the balance view to update.
        wallet_layout.setOnClickListener(new BroadbandBalanceCheckListener(this, dialog, tvWalletBalance));
        upi_layout.setOnClickListener(new BroadbandSubmitListener(this, dialog));
    }

    @Override
    public void finishWithResponse(String message) {
        // Builds the same result shape as submitRecharge, but with the given message as "Response"
        // instead of the submitted marker.
        Intent intent = new Intent(BroadbandConfirm.this, Broadband.class);
        intent.putExtra("Response", message);
        FormInputHelper.putTextExtra(amountEdit, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        // Every value is encrypted one by one with encryptAes before sending, except amount, which
        // putTextParam copies from the edit field.
        params.put("number", AppUtils.encryptAes(number));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        ValidationUtils.putTextParam(amountEdit, params, "amount");
        String promoCode = promocodeIdText.getText().toString().trim();
        // With no promocode applied, or after it is removed, the ID view is empty, so an encrypted
        // empty string is sent.
        params.put("promocode_id", AppUtils.encryptAes(promoCode));
        params.put("checkToken", AppUtils.encryptAes(checkToken));
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber));

        new AuthPostRequest(BroadbandConfirm.this, ApiUrls.BROADBAND_RECHARGE, params).send();

        // The request runs on its own; the caller is told it was sent
        Intent intent = new Intent(BroadbandConfirm.this, Broadband.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        FormInputHelper.putTextExtra(amountEdit, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onValue(String message) {
        // The balance must be stored before the payment-options request, because onPaymentOptionsLoaded
        // passes this field to the wallet dialog.
        balance = message;
        new ResponseHandler(BroadbandConfirm.this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), BroadbandConfirm.this, true, 13).send();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband_confirm);

        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        numberText = (TextView) findViewById(R.id.tvNumber);
        amountEdit = (EditText) findViewById(R.id.txtAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeImage = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);
        mobileNumberText = (TextView) findViewById(R.id.tvMobileNumber);
        billLayout = (LinearLayout) findViewById(R.id.billLayout);
        customerNameText = (TextView) findViewById(R.id.tvCustomerName);
        billDueDateText = (TextView) findViewById(R.id.tvBillDueDate);
        billAmountText = (TextView) findViewById(R.id.tvBillAmount);
        billNumberText = (TextView) findViewById(R.id.tvBillNumber);
        billPeriodText = (TextView) findViewById(R.id.tvBillPeriod);
        billDateText = (TextView) findViewById(R.id.tvBillDate);


        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        // Both optional sections start hidden and are shown only by a promocode result or the
        // presence of bill extras.
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("MobileNumber")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            mobileNumber = intent.getStringExtra("MobileNumber");

            numberText.setText(number);
            amountEdit.setText(amount);
            operatorText.setText(operatorName);
            mobileNumberText.setText(mobileNumber);

            byte[] bytes = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(bytes));

            // CustomerName alone decides whether the bill section is shown; the other bill extras
            // may be absent, and their views then get null text.
            if(intent.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);

                String customerName = intent.getStringExtra("CustomerName");
                String billDueDate = intent.getStringExtra("BillDueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String billNumber = intent.getStringExtra("BillNumber");
                String billPeriod = intent.getStringExtra("BillPeriod");
                String billDate = intent.getStringExtra("BillDate");

                customerNameText.setText(customerName);
                billDueDateText.setText(billDueDate);
                billAmountText.setText(billAmount);
                billNumberText.setText(billNumber);
                billPeriodText.setText(billPeriod);
                billDateText.setText(billDate);

                Double price;
                try {
                    // A null or unparseable BillAmount throws and becomes 0.0 here, leaving the
                    // intent's Amount in place. For example, "499.00" parses to 499.0, which is
                    // greater than 0, so it replaces the amount field.
                    price = Double.parseDouble(billAmount);
                }catch (Exception e) {
                    price = 0.0;
                }
                if(price > 0.0) {
                    amountEdit.setText(billAmount);
                }
            }
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current amount and operator go to SelectPromocode; its result comes back
                // through request code 1234.
                Intent intent = new Intent(BroadbandConfirm.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountEdit, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "BroadBand");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID view is what removes the promocode from the request, since
                // submitRecharge reads only this view.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.setupClickableViews(confirmButton, applyPromocodeText, removePromocodeImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The back action runs before the superclass handles up navigation, so the toolbar's up
        // button behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
