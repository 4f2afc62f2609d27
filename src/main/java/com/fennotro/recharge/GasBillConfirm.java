/*
 * Confirms a gas bill payment: it shows the operator, customer and optional bill details passed in
 * by the caller, lets the user attach or remove a promocode, and then submits the payment.
 * onCreate fills the screen from Intent extras. onConfirmClick checks the amount and either opens
 * PIN entry (request 9874) or submits at once. onActivityResult handles the PIN and promocode
 * results, and a verified PIN leads to proceedRecharge. onValue stores the wallet balance and
 * requests payment options, and onPaymentOptionsLoaded builds the payment menu dialog from that
 * stored balance.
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

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;

import app.util.ValidationUtils;

import app.util.OperatorUtils;

import app.payment.upi.PinResultListener;

import app.dth.listeners.WalletOptionClickListener;
import app.dth.listeners.UpiOptionClickListener;

import app.payment.menu.PaymentMenuListener;

import java.util.HashMap;

public class GasBillConfirm extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {

    public Button confirmButton;
    public TextView applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView, customerIdView,
            operatorView, nameView, dueDateView, billAmountView, distributorNameView, lpgIdView;
    public ImageView operatorImageView, removePromocodeButton;
    public LinearLayout promocodeLayout, billLayout;
    /**
     * pinStatus records whether the current payment went through PIN entry ("1") or skipped it
     * ("0"), matching the checkToken that proceedRecharge sends; walletBalance stays "0.00" until
     * onValue replaces it.
     */
    public String operatorId, customerId, operatorName, pinStatus = "1", walletBalance = "0.00";
    public EditText amountField;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            boolean verificationStatus = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (verificationStatus) {
                pinStatus = "1";
                proceedRecharge("1");
            }
        } else if(requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View v) {

        // Any text that fails to parse, such as empty input or "12a", leaves the amount at 0.00
        // and so falls into the error branch below.
        Double amount = 0.00;

        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception ignored) {
        }

        // For example "0", "-5" or "abc" all give an amount of at most 0 and show the error, while
        // "150.50" moves on to the PIN check.
        if (amount.compareTo(0.00) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            // PIN entry is required by default; the stored "validate_pin" flag only matters once
            // the preference holds that key, so a missing key still means true.
            Boolean validatePIN = true;
            SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if(preferences.contains("validate_pin")) {
                validatePIN = preferences.getBoolean("validate_pin", false);
            }

            if (validatePIN) {
                Intent i = new Intent(GasBillConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", "GAS");
                // The reply comes back in onActivityResult under request code 9874.
                startActivityForResult(i, 9874);
            } else {
                pinStatus = "0";
                proceedRecharge("0");
            }
        }

    }

    @Override
    public void onPaymentOptionsLoaded(Boolean isTopUpAvailable, Boolean isNetBankingAvailable, Boolean isCardAvailable, Boolean isUPIAvailable, Boolean isAEPSAvailable, Boolean isPaytmAvailable, String availableBalance, String providerCode, String bankName, String branchName, Boolean flag, String cashBackMessage, Boolean isPromoAvailable, String promoLabel) {
        // The balance shown comes from the value saved by onValue, not from the availableBalance
        // parameter; of the other parameters only isUPIAvailable is used.
        String balance = walletBalance;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = layout.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = layout.findViewById(R.id.upi_layout);
        TextView tvWallet = layout.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = layout.findViewById(R.id.tvWalletBalance);

        if(isUPIAvailable) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        Object[] args = new Object[1];
        args[0] = getResources().getString(R.string.app_name);
        // The app name is passed as the format argument for the wallet label text.
        AlertDialog alertDialog = OperatorUtils.createPaymentDialog(getResources().getString(R.string.app_name_wallet), args, tvWallet, tvWalletBalance, balance, dialog, layout);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners receive the dialog that is already showing, so a chosen option can close
        // it.
        walletLayout.setOnClickListener(new WalletOptionClickListener(GasBillConfirm.this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new UpiOptionClickListener(GasBillConfirm.this, alertDialog));
    }

    @Override
    public void finishWithResponse(String response) {
        // The outcome is returned to the caller together with the amount the user entered, with
        // the same extras that proceedRecharge sets.
        Intent i = new Intent(GasBillConfirm.this, Gas.class);
        i.putExtra("Response", response);
        FormInputHelper.putTextExtra(amountField, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    public final void proceedRecharge(String checkToken) {
        HashMap<String, String> map = new HashMap<>();
        // Customer and operator ids come from the launching Intent; each value is encrypted one at
        // a time before it goes into the form map.
        map.put("gas_number", AppUtils.encryptAes(customerId));
        map.put("gas_operator", AppUtils.encryptAes(operatorId));
        ValidationUtils.putEncodedText(amountField, map, "gas_amount");
        // An empty id view, as left after a promocode is removed, is still sent under
        // "promocode_id" in its encrypted form.
        map.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        // checkToken is "1" after a verified PIN and "0" when PIN entry was skipped.
        map.put("checkToken", AppUtils.encryptAes(checkToken));
        // The request is only started here. The screen returns REQUEST_SUBMITTED and finishes right away
        // without waiting for the server's reply, so the caller sees "submitted" rather than the
        // final outcome.
        AuthPostRequest request = new AuthPostRequest(GasBillConfirm.this, ApiUrls.GAS_BILL_PAYMENT, map);
        request.send();

        Intent i = new Intent(GasBillConfirm.this, Gas.class);
        i.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        FormInputHelper.putTextExtra(amountField, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onValue(String walletBalance) {
        // Stores the balance first, because onPaymentOptionsLoaded reads it once the payment options
        // request answers.
        this.walletBalance = walletBalance;
        // The payment options request carries no parameters; its reply arrives in
        // onPaymentOptionsLoaded, which reads walletBalance.
        HashMap<String, String> map = new HashMap<>();
        ResponseHandler responseHandler = new ResponseHandler(GasBillConfirm.this, GasBillConfirm.this, ApiUrls.PAYMENT_OPTIONS, map, GasBillConfirm.this, true, 13);
        responseHandler.send();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Find Views
        operatorView = findViewById(R.id.tvOperator);
        customerIdView = findViewById(R.id.tvCustomerID);
        amountField = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        nameView = findViewById(R.id.tvName);
        dueDateView = findViewById(R.id.tvDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);
        distributorNameView = findViewById(R.id.tvDistributorName);
        lpgIdView = findViewById(R.id.tvLPGID);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both sections start hidden: the promocode row appears only after a selection, and the
        // bill row only when bill extras are present.
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        // Fetch Intent Extras
        Intent intent = getIntent();

        // All five extras must be present before any of them is read; without them operatorId,
        // customerId and operatorName stay null and the amount field stays empty.
        if (intent.hasExtra("Operator") && intent.hasExtra("CustomerID") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            customerId = intent.getStringExtra("CustomerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            amountField.setText(amount);

            // The bill section needs all five bill extras; if any one is missing, the whole
            // section stays hidden.
            if(intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name") && intent.hasExtra("DistributorName") && intent.hasExtra("LpgID")) {
                billLayout.setVisibility(View.VISIBLE);

                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String name = intent.getStringExtra("Name");
                String distributorName = intent.getStringExtra("DistributorName");
                String lpgId = intent.getStringExtra("LpgID");

                dueDateView.setText(dueDate);
                nameView.setText(name);
                distributorNameView.setText(distributorName);
                lpgIdView.setText(lpgId);
                billAmountView.setText(billAmount);

                // For example a BillAmount of "450.00" replaces the passed amount, while "0" or a
                // value that fails to parse keeps it.
                Double bAmount = 0.00;
                try {
                    bAmount = Double.parseDouble(billAmount);
                } catch (Exception ignored) {
                }

                // A positive bill amount replaces the passed amount
                if(bAmount > 0.00) {
                    amountField.setText(billAmount);
                }
            }
        }

        // These run even when the required extras were missing, in which case the views are set
        // from null values.
        customerIdView.setText(customerId);
        operatorView.setText(operatorName);
        byte[] bitmap = intent.getByteArrayExtra("OperatorImage");
        operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(bitmap));

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GasBillConfirm.this, SelectPromocode.class);
                // The promocode screen gets the amount as it stands in the field now, so a
                // promocode is chosen for the amount the user has edited.
                FormInputHelper.putTextExtra(amountField, i, "recharge_amount");
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "GAS");
                startActivityForResult(i, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view detaches the promocode from the next payment, because
                // proceedRecharge reads the id only from this view.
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
        // Navigating up behaves like the back key, so the screen closes without setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
