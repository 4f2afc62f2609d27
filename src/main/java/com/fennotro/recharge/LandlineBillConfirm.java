/*
 * Shows a landline bill before payment: operator, STD code, number, amount, account number and
 * icon, all read from Landline's launch extras. It also lets the user attach or remove a
 * promocode. onConfirmClick either sends the user through EnterPIN under request code 9874, or
 * submits at once when the PIN preference is off. submitRecharge encrypts every field into request
 * headers, sends them with AuthPostRequest and closes with REQUEST_SUBMITTED. checkTokenValue
 * records whether a PIN was entered ("1") or skipped ("0"). onValue saves the wallet balance and
 * asks for payment settings, whose reply arrives in onPaymentOptionsLoaded and builds the wallet
 * and UPI menu.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.EnterPIN;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;

import java.util.HashMap;

import app.payment.upi.PinResultListener;

import app.dth.listeners.LandlineBillBalanceListener;
import app.dth.listeners.LandlineBillSubmitListener;

import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.ViewUtils;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.StringCallback;

import app.util.OperatorUtils;

import app.payment.menu.PaymentMenuListener;

import app.util.ValidationUtils;

public class LandlineBillConfirm extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {

    /**
     * walletBalance stays "0.00" until onValue delivers a value. checkTokenValue is reset before
     * each submit.
     */
    public String operatorName, stdCode, landlineNumber, amount, accountNumber, operatorId, checkTokenValue = "1", walletBalance = "0.00";
    public TextView operatorView, stdCodeView, landlineNumberView, amountView, accountNumberView, promocodeView, promocodeDescriptionView, promocodeIdView, applyPromocodeView;
    public Button confirmButton;
    public LinearLayout accountLayout, promocodeLayout;
    public ImageView operatorImageView, removePromocodeButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a true Status submits. A false or missing Status (the default is false) leaves
            // the screen open without sending anything.
            if (ValidationUtils.getBooleanExtra(data, "Status", false)) {
                checkTokenValue = "1";
                submitRecharge(checkTokenValue);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            // The promocode ID is kept in a TextView, which submitRecharge reads when it builds
            // its headers.
            promocodeIdView.setText(promocode_id);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            // The applied promocode block replaces the apply link until the remove button reverses
            // this.
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View v) {
        // A missing validate_pin entry means the PIN is required. Otherwise the stored boolean
        // decides.
        SharedPreferences pinPrefs = getSharedPreferences("pin_pref", MODE_PRIVATE);
        boolean ValidatePIN;
        if (pinPrefs.contains("validate_pin")) {
            ValidatePIN = pinPrefs.getBoolean("validate_pin", false);
        } else ValidatePIN = true;

        if (ValidatePIN) {
            Intent intent = new Intent(LandlineBillConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Landline");
            startActivityForResult(intent, 9874);
        } else {
            // "0" tells the server the payment went ahead without a PIN entry.
            checkTokenValue = "0";
            submitRecharge(checkTokenValue);
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean isBankTransferEnabled, Boolean isInstantPayEnabled, Boolean isPayUEnabled, Boolean isUPIEnabled, Boolean isRazorpay, Boolean isCashFree, String minBankTransfer, String maxBankTransfer, String minInstantPay, String maxInstantPay, Boolean isCashDeposit, String cashDepositCharges, Boolean isNetBanking, String netBankingCharges) {
        // The field is copied to a local first, because the TextView declared below has the same
        // name and hides the field inside this method.
        String finalWalletBalance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(LandlineBillConfirm.this);
        View view = LayoutInflater.from(LandlineBillConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView walletMenu = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView UPILayout = (RoundRectView) view.findViewById(R.id.upi_layout);

        TextView wallet = (TextView) view.findViewById(R.id.tvWallet);
        TextView walletBalance = view.findViewById(R.id.tvWalletBalance);

        // The UPI option is shown only when isUPIEnabled is true.
        if(isUPIEnabled)
            UPILayout.setVisibility(View.VISIBLE);
        else UPILayout.setVisibility(View.GONE);

        AlertDialog dialog = OperatorUtils.createPaymentDialog(getResources().getString(R.string.app_name_wallet), new Object[]{getResources().getString(R.string.app_name)}, wallet, walletBalance, finalWalletBalance, builder, view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet option's listener gets the dialog and the balance TextView, and the UPI
        // option's listener gets only the dialog.
        walletMenu.setOnClickListener(new LandlineBillBalanceListener(this, dialog, walletBalance));
        UPILayout.setOnClickListener(new LandlineBillSubmitListener(this, dialog));
    }

    @Override
    public void finishWithResponse(String response) {
        Intent intent = new Intent(LandlineBillConfirm.this, Landline.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every header value goes through AppUtils.encryptAes, including an empty promocode ID when
     * none is applied.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("landline_std_code", AppUtils.encryptAes(stdCode));
        headers.put("landline_number", AppUtils.encryptAes(landlineNumber));
        headers.put("landline_operator", AppUtils.encryptAes(operatorId));
        headers.put("landline_amount", AppUtils.encryptAes(amount));
        headers.put("account_number", (accountNumber.equals("") ? AppUtils.encryptAes("") : AppUtils.encryptAes(accountNumber)));
        headers.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        // The token value is "1" after a successful PIN and "0" when the PIN step was skipped.
        headers.put("checkToken", AppUtils.encryptAes(checkToken));

        // The request is sent in the background; the caller is told right away that it was submitted
        new AuthPostRequest(LandlineBillConfirm.this, ApiUrls.LANDLINE_BILL_PAYMENT, headers).send();
        Intent intent = new Intent(LandlineBillConfirm.this, Landline.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onValue(String value) {
        // The balance is stored before payment settings are requested, so onPaymentOptionsLoaded
        // can show it in the menu.
        walletBalance = value;
        // The reply comes back through onPaymentOptionsLoaded, which this activity implements.
        ResponseHandler responseHandler = new ResponseHandler(LandlineBillConfirm.this, LandlineBillConfirm.this, ApiUrls.PAYMENT_SETTINGS, new HashMap<String, String>(), LandlineBillConfirm.this, true, 13);
        responseHandler.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline_bill_confirm);

        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Initialize
        operatorView = (TextView) findViewById(R.id.tvOperator);
        stdCodeView = (TextView) findViewById(R.id.tvSTDCode);
        landlineNumberView = (TextView) findViewById(R.id.tvLandlineNumber);
        amountView = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        accountLayout = (LinearLayout) findViewById(R.id.linear);
        accountNumberView = (TextView) findViewById(R.id.tvAccountNumber);
        operatorImageView = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeButton = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent previousIntent = getIntent();
        // Every one of the seven extras Landline sets, including the empty-key one, must be
        // present before any value is read.
        if (previousIntent.hasExtra("Operator") && previousIntent.hasExtra("") && previousIntent.hasExtra("LandlineNumber") && previousIntent.hasExtra("Amount") && previousIntent.hasExtra("AccountNumber") && previousIntent.hasExtra("OperatorID") && previousIntent.hasExtra("OperatorImage")) {
            operatorName = previousIntent.getStringExtra("Operator");
            landlineNumber = previousIntent.getStringExtra("LandlineNumber");
            amount = previousIntent.getStringExtra("Amount");
            accountNumber = previousIntent.getStringExtra("AccountNumber");
            operatorId = previousIntent.getStringExtra("OperatorID");
            stdCode = previousIntent.getStringExtra("");
        }

        landlineNumberView.setText(landlineNumber);
        amountView.setText(amount);
        operatorView.setText(operatorName);
        stdCodeView.setText(stdCode);
        accountNumberView.setText(accountNumber);

        // An empty account number hides the whole account row.
        if (accountNumber.equals("")) accountLayout.setVisibility(View.GONE);

        // The PNG bytes sent by Landline are decoded back into the operator icon.
        byte[] byteArray = previousIntent.getByteArrayExtra("OperatorImage");
        operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LandlineBillConfirm.this, SelectPromocode.class);
                // The promocode picker gets the amount, operator ID and service type, and answers
                // under request code 1234.
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Landline");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hidden ID means the next submit sends an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickFeedback(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
