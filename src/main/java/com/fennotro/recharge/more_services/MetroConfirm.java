/*
 * Shows the metro recharge that Metro passed in (operator, card number, amount and icon), lets the
 * user attach a promocode from SelectPromocode (request code 1234), and submits the order.
 * onConfirmClick either routes through EnterPIN (9874) or calls submitRecharge directly.
 * checkStatus records which path ran, "1" after a PIN and "0" without one, and is sent as
 * checkToken. submitRecharge posts the encrypted fields and finishes with REQUEST_SUBMITTED for
 * Metro's onActivityResult. onValue stores the wallet balance and requests payment options, and
 * onPaymentOptionsLoaded builds the payment menu dialog from them.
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

import app.util.OperatorUtils;
import app.recharge.listeners.MetroBalanceCheckListener;
import app.recharge.listeners.MetroConfirmSubmitListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.payment.upi.PinResultListener;
import app.payment.menu.PaymentMenuListener;
import app.api.response.ResponseHandler;
import app.util.ValidationUtils;

import java.util.HashMap;

public class MetroConfirm extends AppCompatActivity implements StringCallback, PaymentMenuListener, PinResultListener {

    public TextView operatorView, numberView, amountView, applyPromocodeView;
    /**
     * walletBalance stays "0.00" until onValue stores a received value; onPaymentOptionsLoaded
     * shows whatever it holds at that moment.
     */
    public String operatorName, number, operatorId, walletBalance = "0.00";
    public Button confirmButton;
    public ImageView operatorImage, removeButton;
    public TextView promocodeIdView, promocodeView, promocodeDescriptionView;
    public LinearLayout promocodeLayout;

    /**
     * "1" is set after a successful PIN check and "0" when PIN validation is off; submitRecharge
     * sends it, encrypted, as checkToken.
     */
    public String checkStatus = "1";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a true Status submits the recharge; a false or missing Status leaves the screen
            // open for another try.
            Boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                checkStatus = "1";
                MetroConfirm.this.submitRecharge(MetroConfirm.this.checkStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            // The promocode id is kept in a view, where submitRecharge reads it. The chosen code
            // replaces the "apply" link until removeButton clears it.
            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        Boolean isPinValidationEnabled;
        // When the validate_pin key is absent, for example on first use, PIN entry is required;
        // only an explicit false skips it.
        SharedPreferences preferences = this.getSharedPreferences("pin_pref", 0);
        if (preferences.contains("validate_pin")) {
            isPinValidationEnabled = preferences.getBoolean("validate_pin", false);
        } else {
            isPinValidationEnabled = true;
        }

        if (isPinValidationEnabled) {
            Intent intent = new Intent(MetroConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Metro");
            MetroConfirm.this.startActivityForResult(intent, 9874);
        } else {
            checkStatus = "0";
            MetroConfirm.this.submitRecharge(MetroConfirm.this.checkStatus);
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean wallet, Boolean useBalance, Boolean paytm, Boolean upi, Boolean payu, Boolean razorpay, String paytmKey, String payuKey, String razorpayKey, String serviceType, Boolean rechargeCashback, String cashbackValue, Boolean allowPartialPayment, String minimumServiceAvailable) {
        String balance = MetroConfirm.this.walletBalance;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MetroConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(MetroConfirm.this);
        View view = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView walletLabel = view.findViewById(R.id.tvWallet);
        TextView walletBalanceTextView = view.findViewById(R.id.tvWalletBalance);

        int visibilityValue;
        // The UPI option is shown only when upi is true; the wallet option is always shown.
        if (upi) {
            visibilityValue = View.VISIBLE;
        } else visibilityValue = View.GONE;
        upiLayout.setVisibility(visibilityValue);

        Object[] params5 = new Object[]{getResources().getString(R.string.app_name)};
        String paymentDescription = MetroConfirm.this
                .getResources()
                .getString(R.string.app_name_wallet);
        View walletView = view;
        // OperatorUtils.buildPaymentDialog fills the wallet label and balance views and returns
        // the dialog to show, which is given a transparent background before it is displayed.
        AlertDialog balancesView = OperatorUtils.buildPaymentDialog(paymentDescription, params5, walletLabel, walletBalanceTextView, balance, alertDialog, walletView);

        balancesView.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        balancesView.show();

        // The wallet and UPI rows each get a listener holding the open dialog; the wallet one also
        // gets the balance view.
        walletLayout.setOnClickListener(new MetroBalanceCheckListener(this, balancesView, walletBalanceTextView));
        upiLayout.setOnClickListener(new MetroConfirmSubmitListener(this, balancesView));
    }

    @Override
    public void finishWithResponse(String response) {
        // setResult delivers the intent to whichever activity started this one, here Metro under
        // 7001; the class named in the intent plays no part in that delivery.
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitRecharge(String status) {
        // Every value is encrypted with encryptAes; the amount goes through putEncodedText. When
        // no promocode is chosen, the trimmed empty id text is what gets encrypted and sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encryptAes(number));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        ValidationUtils.putEncodedText(amountView, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(status));

        new AuthPostRequest(this, ApiUrls.SUBMIT_RECHARGE, params).send();

        // REQUEST_SUBMITTED is returned as soon as send() is called, whatever the server later
        // replies, so Metro shows its submitted dialog.
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onValue(String value) {
        walletBalance = value;

        Boolean enabled = true;
        // Receiving the balance is what triggers the payment options request, so the menu built in
        // onPaymentOptionsLoaded sees the fresh walletBalance.
        ResponseHandler handler = new ResponseHandler(MetroConfirm.this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap(),
                this, enabled, 13);
        handler.send();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_confirm);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; if any is missing, the views stay empty and number and
        // operatorId stay null for submitRecharge.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);

            byte[] operatorImageBytes = intent.getByteArrayExtra("OperatorImage");
            // The PNG bytes from Metro are decoded back into a Bitmap for display.
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(operatorImageBytes));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MetroConfirm.this, SelectPromocode.class);

                // The promocode picker receives the displayed amount, the operator id and the
                // service type.
                FormInputHelper.putTextExtra(amountView, intent, "recharge_amount");

                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Metro");
                MetroConfirm.this.startActivityForResult(intent, 1234);
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view means the next submitRecharge sends no promocode, and the
                // "apply" link returns.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.setup(confirmButton, applyPromocodeView, removeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back, finishing without a result, so Metro's onActivityResult
        // sees no RESULT_OK under 7001.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
