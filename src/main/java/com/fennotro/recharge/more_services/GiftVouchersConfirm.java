/*
 * Shows the gift voucher order handed over by the entry screen, lets the user attach or remove a
 * promocode, and submits the order. Confirming goes through the PIN screen unless the stored
 * validate_pin preference is false, in which case it submits at once with checkToken "0"; after a
 * passed PIN check the token is "1". submitRecharge encrypts the fields, posts them to
 * SUBMIT_RECHARGE and returns REQUEST_SUBMITTED to the entry screen, while finishWithResponse
 * returns any other response string the same way. A balance string arriving in onValue triggers a
 * payment-menu request, and onPaymentOptionsLoaded builds a dialog offering the wallet and, when
 * easebuzz is true, UPI.
 */
package com.fennotro.recharge.more_services;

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

import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ApiUrls;
import app.network.ViewUtils;

import app.recharge.listeners.GiftVouchersBalanceCheckListener;
import app.recharge.listeners.GiftVouchersSubmitListener;

import app.util.ValidationUtils;

import app.util.OperatorUtils;

import app.payment.menu.PaymentMenuListener;

public class GiftVouchersConfirm extends AppCompatActivity implements StringCallback, PinResultListener, PaymentMenuListener {

    public TextView operatorText;
    public TextView numberText;
    public TextView amountText;
    public Button confirmButton;
    public ImageView operatorImage;
    public TextView applyPromocodeText;
    public TextView promocodeText;
    public TextView promocodeDescriptionText;
    /**
     * Hidden holder of the chosen promocode ID. Its trimmed text is what submitRecharge sends as
     * promocode_id, and the remove button clears it.
     */
    public TextView promocodeIdText;
    public LinearLayout promocodeLayout;
    public ImageView removePromocodeButton;

    /**
     * Filled in onCreate only when all five expected extras are present; otherwise they stay null.
     */
    public String operatorName, mobileNumber, operatorId;

    /**
     * checkToken is "1" after a passed PIN check and "0" when the PIN step is skipped.
     * walletBalance stays "0.00" until onValue delivers a value, and is shown in the payment menu.
     */
    public String checkToken = "1", walletBalance = "0.00";

    @Override
    public void onValue(String values) {
        walletBalance = values;

        HashMap<String, String> map = new HashMap<>();
        new ResponseHandler(GiftVouchersConfirm.this, GiftVouchersConfirm.this, ApiUrls.PAYMENT_MENU, map, GiftVouchersConfirm.this, true, 13).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Boolean status;
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                // The token is set back to "1" here because the PIN was just verified.
                checkToken = "1";
                submitRecharge(checkToken);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeIdText.setText(promocodeID);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            // Shows the promocode block and hides the apply link; the remove button in onCreate
            // reverses both.
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    /**
     * Encrypts the number, operator ID, trimmed promocode ID and token one by one, adds the amount
     * from the displayed amount view through putTextValue, and posts the map. The request is sent
     * before the activity finishes.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("number", AppUtils.encryptAes(mobileNumber));
        map.put("operator_id", AppUtils.encryptAes(operatorId));
        ValidationUtils.putTextValue(amountText, map, "amount");
        map.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        map.put("checkToken", AppUtils.encryptAes(checkToken));
        new AuthPostRequest(GiftVouchersConfirm.this, ApiUrls.SUBMIT_RECHARGE, map).send();
        // Reports the request as submitted without waiting for the server reply
        Intent intent = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean wallet, Boolean rpay, Boolean paypal, Boolean easebuzz, Boolean payu_money, Boolean other_menu, String easebuzz_hashcode, String payu_hashcode, String payu_salt_key, String merchant_id, Boolean payu_india, String payu_money_salt_key,Boolean payu_money_sandbox, String currency) {
        String wallet_balance = walletBalance;

        AlertDialog.Builder dialog = new AlertDialog.Builder(GiftVouchersConfirm.this);
        View menu = LayoutInflater.from(GiftVouchersConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = menu.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = menu.findViewById(R.id.upi_layout);

        TextView tvWallet = menu.findViewById(R.id.tvWallet);
        TextView tvBalance = menu.findViewById(R.id.tvWalletBalance);
        if (easebuzz) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // A one-element array holding the app name goes to buildPaymentDialog along with the
        // app_name_wallet text, the balance, the builder and the views it fills.
        Object[] object = new Object[1];
        object[0] =  getResources().getString(R.string.app_name);
        AlertDialog menuDialog = OperatorUtils.buildPaymentDialog(getResources().getString(R.string.app_name_wallet),
                object, tvWallet, tvBalance, wallet_balance, dialog, menu);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.show();

        // A wallet tap gives the menu dialog and the balance view to
        // GiftVouchersBalanceCheckListener, and a UPI tap gives the dialog to
        // GiftVouchersSubmitListener.
        walletLayout.setOnClickListener(new GiftVouchersBalanceCheckListener(this, menuDialog, tvBalance));
        upiLayout.setOnClickListener(new GiftVouchersSubmitListener(this, menuDialog));
    }

    @Override
    public void finishWithResponse(String response) {
        Intent intent = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The PIN check is on by default. Only a stored validate_pin value of false in pin_pref skips
     * it, and a missing key keeps it on; for example, a fresh install with no key goes to the PIN
     * screen.
     */
    public void onConfirmClick(View view) {
        Boolean should = true;
        SharedPreferences preference = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        if (preference.contains("validate_pin")) {
            should = preference.getBoolean("validate_pin", false);
        }
        if (should) {
            Intent intent = new Intent(this, EnterPIN.class);
            // These extras tell the PIN screen it is confirming a gift voucher recharge; its
            // result comes back under 9874.
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Gift Vouchers");
            startActivityForResult(intent, 9874);
        } else {
            checkToken = "0";
            submitRecharge(checkToken);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers_confirm);
        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        // The underline makes the apply-promocode text look like a link.
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            mobileNumber = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            numberText.setText(mobileNumber);
            amountText.setText(amount);
            operatorText.setText(operatorName);
            byte[] byte1 = intent.getByteArrayExtra("OperatorImage");
            // The PNG bytes sent by the entry screen are turned back into a bitmap for display.
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byte1));
        }
        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promocode picker receives the displayed amount, the operator ID and the
                // service type, and replies under request code 1234.
                Intent intent = new Intent(GiftVouchersConfirm.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Gift Vouchers");
                startActivityForResult(intent, 1234);
            }
        });
        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing all three texts means the next submit carries an empty promocode ID,
                // and the block is hidden again.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });
        ViewUtils.applyRipple(confirmButton, applyPromocodeText, removePromocodeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's Up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
