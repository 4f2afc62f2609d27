/*
 * Shows the recharge details received from GooglePlayStore, lets the user attach or remove a
 * promocode, and submits the recharge. onConfirmClick reads a stored flag: by default it sends the
 * user through EnterPIN, and a PIN result with Status true submits; if the flag is false, it
 * submits straight away. submitRecharge encrypts the values, sends an authenticated request, then
 * finishes with a REQUEST_SUBMITTED result for the caller's 7001 handler. A separate path stores
 * the wallet balance in onValue, fetches payment modes, and shows a payment menu in
 * onPaymentOptionsLoaded.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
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

import app.util.ValidationUtils;

import app.api.response.ResponseHandler;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.payment.upi.PinResultListener;
import app.recharge.listeners.GooglePlayStoreBalanceCheckListener;
import app.recharge.listeners.GooglePlayStoreConfirmSubmitListener;

import app.util.OperatorUtils;

import java.util.HashMap;

import app.payment.menu.PaymentMenuListener;

public class GooglePlayStoreConfirm extends AppCompatActivity implements StringCallback, PinResultListener, PaymentMenuListener {

    public TextView operatorView;
    public TextView numberView;
    public TextView amountView;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeView;
    /**
     * walletBalance reads "0.00" until onValue sets it; number, operatorId and operatorName are
     * filled only when onCreate finds all five expected extras.
     */
    public String walletBalance = "0.00", number, operatorId, operatorName;
    public TextView applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public LinearLayout promocodeLayout;
    /**
     * Set to "1" when the PIN screen reported success and "0" when PIN checking is switched off;
     * it is sent encrypted with the recharge.
     */
    public String checkToken="1";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the PIN screen; a missing Status defaults to false, so only an explicit true
        // submits the recharge.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if(ValidationUtils.getBooleanExtra(data,"Status",false)){
                checkToken="1";
                submitRecharge(checkToken);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");
            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        // Defaults to true, so when pin_pref has no validate_pin key the PIN screen is shown; when
        // the key exists, its stored value decides.
        Boolean validatePin=true;
        SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if(pref.contains("validate_pin")){
            validatePin=pref.getBoolean("validate_pin",false);
        }

        if(validatePin){
            Intent intent=new Intent(GooglePlayStoreConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge",true);
            intent.putExtra("ServiceType","Google Play");
            startActivityForResult(intent, 9874);
        }
        else {
            checkToken="0";
            submitRecharge(checkToken);
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean isWallet, Boolean isTeldeVik, Boolean isMAgic, Boolean isUPI, Boolean isSabPaisa, Boolean isAirtelAEPS, String BALANCE, String airTelBal, String setuBal, String cashFreeBal, Boolean isPaytm, String sabPaisBal, Boolean isFast99Pay, String fast99Bal) {
        // Uses the balance stored by onValue for the wallet card's text.
        String paymentMenuBalance = walletBalance;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GooglePlayStoreConfirm.this);

        LayoutInflater inflater = LayoutInflater.from(GooglePlayStoreConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView cardWallet = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView cardUPI = dialogView.findViewById(R.id.upi_layout);
        TextView tvWalletTitle = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBal = dialogView.findViewById(R.id.tvWalletBalance);

        // Only the UPI card's visibility depends on the loaded options; the wallet card's
        // visibility is not changed here.
        if(isUPI){
            cardUPI.setVisibility(View.VISIBLE);
        }else {
            cardUPI.setVisibility(View.GONE);
        }

        String appName = getResources().getString(R.string.app_name_wallet);
        Object[] appNamePlaceholders = {getResources().getString(R.string.app_name)};
        AlertDialog alertDialog = OperatorUtils.buildPaymentDialog(appName, appNamePlaceholders, tvWalletTitle, tvWalletBal, paymentMenuBalance, alertDialogBuilder, dialogView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both cards receive the dialog, and the wallet card also gets its balance view.
        cardWallet.setOnClickListener(new GooglePlayStoreBalanceCheckListener(this, alertDialog, tvWalletBal));
        cardUPI.setOnClickListener(new GooglePlayStoreConfirmSubmitListener(this, alertDialog));
    }

    @Override
    public void onValue(String walletBalance) {
        // The balance is stored before the payment-modes request, so the menu built from that
        // reply can show it.
        this.walletBalance = walletBalance;
        ResponseHandler responseHandler = new ResponseHandler(GooglePlayStoreConfirm.this, this, ApiUrls.PAYMENT_MODES, new HashMap<>(), this, true, 13);
        responseHandler.send();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void finishWithResponse(String response) {
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store_confirm);

        getSupportActionBar().setTitle(R.string.google_play_store);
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
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        // Underlined so it reads as a link; the promocode block stays hidden until a code is
        // chosen.
        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; if any is missing, the views stay blank and the
        // operator fields stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);

            byte[] operatorImageBytes = intent.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppUtils.bytesToBitmap(operatorImageBytes);
            operatorImage.setImageBitmap(bitmap);
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the displayed amount, the operator ID and the service type
                // string, presumably so it can offer matching codes.
                Intent intent = new Intent(GooglePlayStoreConfirm.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountView, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Google Play");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An emptied ID view makes submitRecharge send an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });
        ViewUtils.tagView(confirmButton, applyPromocodeView, removePromocodeView);
    }

    /**
     * Number, operator ID, promocode ID and checkToken are encrypted here, and the amount is put
     * into the map from amountView; the promocode ID is trimmed and is empty when none was chosen.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encryptAes(number));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        ValidationUtils.putTextInMap(amountView, params, "amount");
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        params.put("checkToken",AppUtils.encryptAes(checkToken));

        AuthPostRequest submitRecharge = new AuthPostRequest(GooglePlayStoreConfirm.this, ApiUrls.SUBMIT_RECHARGE, params);
        submitRecharge.send();

        // Finishes with REQUEST_SUBMITTED under the caller's request code, which makes
        // GooglePlayStore show its summary dialog.
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    // Click On App Support Arrow
    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, then returns the default up-navigation result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
