/*
 * Shows the operator, number and amount passed from UtilitiesPayments, lets the user attach or
 * remove a promocode, and submits the payment. Confirm first asks EnterPIN (request 9874) or
 * submits directly, depending on the validate_pin preference, and asks when that preference is
 * unset. submitRecharge posts the AES-encrypted fields through AuthPostRequest and at once returns
 * REQUEST_SUBMITTED to the caller, which UtilitiesPayments handles under request code 7001. A
 * separate path stores the wallet balance in onValue, requests payment options and builds the
 * payment menu in onPaymentOptionsLoaded.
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

import app.api.response.ResponseHandler;

import java.util.HashMap;

import app.payment.upi.PinResultListener;

import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ViewUtils;

import app.util.OperatorUtils;
import app.util.ValidationUtils;

import app.recharge.listeners.UtilitiesBalanceCheckListener;
import app.recharge.listeners.UtilitiesSubmitListener;

import app.payment.menu.PaymentMenuListener;

public class UtilitiesPaymentsConfirm extends AppCompatActivity implements StringCallback, PinResultListener, PaymentMenuListener {

    public TextView operatorText, numberText, amountText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText;
    public Button confirmButton;
    public ImageView operatorImage, removeImage;
    public LinearLayout promocodeLayout;
    /**
     * operatorId, operator and number come from the launch intent and feed submitRecharge. pinFlag
     * records whether the last submit went through PIN entry ("1") or not ("0"). walletBalance
     * stays "0.00" until onValue sets it.
     */
    public String operatorId, operator, number, pinFlag = "1", walletBalance = "0.00";

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN screen's result submits with checkToken "1" only when
        // ValidationUtils.getBooleanExtra returns true for the Status extra; otherwise nothing is
        // sent.
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                Boolean status = false;
                if (ValidationUtils.getBooleanExtra(data, "Status", status)) {
                    pinFlag = "1";
                    submitRecharge("1");
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                String promocode_id = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");
                promocodeIdText.setText(promocode_id);
                promocodeText.setText(promocode);
                promocodeDescriptionText.setText(description);
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeText.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    /**
     * A missing validate_pin key counts as true. For example, with no key it opens EnterPIN, with
     * true it does the same, and with false it submits at once with checkToken "0".
     */
    public void onConfirmClick(View view) {
        Boolean checkToken = true;
        SharedPreferences pinPreferences = getSharedPreferences("pin_pref", 0);
        Boolean setBoolean;
        if (pinPreferences.contains("validate_pin")) {
            setBoolean = pinPreferences.getBoolean("validate_pin", false);
        } else {
            setBoolean = checkToken;
        }

        if (setBoolean) {
            Intent intent = new Intent(UtilitiesPaymentsConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Utilities Payments");
            startActivityForResult(intent, 9874);
        } else {
            pinFlag = "0";
            submitRecharge("0");
        }
    }

    /**
     * Of the flags, only isUpi is used here, to show or hide the UPI row. The wallet row shows
     * walletBalance as it stands when this runs.
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean isWallet, Boolean isBalanceShow, Boolean isAEPS, Boolean isUpi, Boolean isCCBP, Boolean isRazorpay, String walletPaytmGsmTitle, String walletPaytmGsmMessage, String walletPaytmTitle, String walletPaytmMessage, Boolean isPaytmGsm, String paytmGsmTitle, Boolean isPaytm, String paytmTitle) {
        final String walletBal = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        if (isUpi)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        AlertDialog dialog = OperatorUtils.buildPaymentMenu(getResources().getString(R.string.app_name_wallet), new Object[]{getResources().getString(R.string.app_name)}, tvWallet, tvWalletBalance, walletBal, builder, view);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet row's listener gets the dialog and the balance view, and the UPI row's
        // listener gets the dialog.
        walletLayout.setOnClickListener(new UtilitiesBalanceCheckListener(this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new UtilitiesSubmitListener(this, dialog));
    }

    /**
     * -1 equals RESULT_OK, so the caller's request-code 7001 branch, which requires RESULT_OK,
     * handles the given Response.
     */
    @Override
    public void finishWithResponse(String Response) {
        Intent intent = new Intent(UtilitiesPaymentsConfirm.this, UtilitiesPayments.class);
        intent.putExtra("Response", Response);
        setResult(-1, intent);
        finish();
    }

    /**
     * Number, operator id, promocode id and checkToken are each AES-encrypted, and putTextValue
     * adds the amount from amountText. With no promocode, the id is the empty string. The activity
     * finishes right after send(), reporting REQUEST_SUBMITTED without waiting for the server's
     * reply.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("number", AppUtils.encryptAes(number));
        map.put("operator_id", AppUtils.encryptAes(operatorId));
        ValidationUtils.putTextValue(amountText, map, "amount");
        String promocode_id = promocodeIdText.getText().toString().trim();
        map.put("promocode_id", AppUtils.encryptAes(promocode_id));
        map.put("checkToken", AppUtils.encryptAes(checkToken));

        new AuthPostRequest(this, ApiUrls.UTILITIES_PAYMENT, map).send();
        Intent intent = new Intent(UtilitiesPaymentsConfirm.this, UtilitiesPayments.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        setResult(-1, intent);
        finish();
    }

    /**
     * The balance is stored before the payment-options request, so onPaymentOptionsLoaded, which
     * copies walletBalance, shows this value.
     */
    @Override
    public void onValue(String Response) {
        walletBalance = Response;
        new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), this, true, 13).send();
    }

    /**
     * Sets up the screen with the promocode layout hidden. The fields are filled only when all
     * five extras are present; otherwise operatorId, operator and number stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments_confirm);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        numberText = findViewById(R.id.tvNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);

        removeImage = findViewById(R.id.ivRemove);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberText.setText(number);
            amountText.setText(amount);
            operatorText.setText(operator);
            // The operator image arrives as the PNG bytes built in UtilitiesPayments and is
            // decoded back into a bitmap.
            byte[] imageBytes = intent.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppUtils.bytesToBitmap(imageBytes);
            operatorImage.setImageBitmap(bitmap);
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The promocode picker gets the amount, the operator id and the service type, and
                // its choice returns under request code 1234.
                Intent intent = new Intent(UtilitiesPaymentsConfirm.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Utilities Payments");
                startActivityForResult(intent, 1234);
            }
        });

        // Clearing promocodeIdText makes submitRecharge send an empty promocode_id, and the
        // "apply" link shows again.
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removeImage);
    }
}
