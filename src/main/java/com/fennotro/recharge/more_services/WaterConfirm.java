/*
 * Shows the water bill details passed from Water for confirmation, lets the user attach or remove
 * a promocode, and submits the payment. Confirming goes through EnterPIN under request 9874 or,
 * when the pin_pref preference turns validation off, submits straight away. submitRecharge posts
 * encrypted parameters to the payment URL and at once returns REQUEST_SUBMITTED to the caller. The
 * promocode picker answers under request 1234 and fills the promocode views whose ID is sent with
 * the payment. A separate path stores a wallet balance in onValue, loads payment options and shows
 * a wallet/UPI dialog, while finishWithResponse hands any outcome string back and closes the
 * screen.
 */
package com.fennotro.recharge.more_services;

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
import app.recharge.listeners.WaterBalanceCheckListener;
import app.recharge.listeners.WaterSubmitListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.payment.menu.PaymentMenuListener;
import app.payment.upi.PinResultListener;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

import java.util.HashMap;

public class WaterConfirm extends AppCompatActivity implements StringCallback, PinResultListener, PaymentMenuListener {

    public Button btnConfirm;
    public TextView tvOperator, tvConsumerId, tvAmount, tvApplyPromocode, tvPromocodeId, tvPromocode, tvPromocodeDescription;
    public ImageView ivOperator, ivRemove;
    public LinearLayout promocodeLayout;

    /**
     * "1" when the payment follows a PIN check and "0" when the check is skipped; the value is
     * sent encrypted as checkToken.
     */
    public String checkToken = "1";
    public String operatorId, operatorName, consumerId;
    /**
     * Stays "0.00" until onValue stores a balance; the payment dialog reads it.
     */
    public String walletBalance = "0.00";

    /**
     * Every value is encrypted before sending. With no promocode applied, the promocode ID text is
     * blank and that blank value is still sent.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> sendParams = new HashMap<>();
        sendParams.put("number", AppUtils.encryptAes(consumerId));
        sendParams.put("operator_id", AppUtils.encryptAes(operatorId));
        // The amount is read from tvAmount and encoded into the map by putEncodedText.
        ValidationUtils.putEncodedText(tvAmount, sendParams, "amount");
        sendParams.put("promocode_id", AppUtils.encryptAes(tvPromocodeId.getText().toString().trim()));
        sendParams.put("checkToken", AppUtils.encryptAes(checkToken));

        new AuthPostRequest(this, ApiUrls.WATER_PAYMENT, sendParams).send();

        // The submitted result is returned right after the request is sent, without waiting for
        // its reply, and Water's 7001 branch then shows the submitted dialog.
        Intent i = new Intent(WaterConfirm.this, Water.class);
        i.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onValue(String value) {
        // The balance is stored before payment options are requested because
        // onPaymentOptionsLoaded reads walletBalance when it builds the dialog.
        walletBalance = value;
        new ResponseHandler(this, WaterConfirm.this, ApiUrls.PAYMENT_OPTIONS, new HashMap<>(), this, true, 13).send();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_confirm);
        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvOperator = findViewById(R.id.tvOperator);
        tvConsumerId = findViewById(R.id.tvConsumerID);
        tvAmount = findViewById(R.id.tvAmount);
        btnConfirm = findViewById(R.id.btnConfirm);
        ivOperator = findViewById(R.id.ivOperator);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        tvPromocodeId = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);

        tvApplyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent in = getIntent();

        // All five extras are required. If any is missing, the views stay blank and operatorId and
        // consumerId stay null.
        if (in.hasExtra("Operator") && in.hasExtra("ConsumerID") && in.hasExtra("Amount") && in.hasExtra("OperatorID") && in.hasExtra("OperatorImage")) {
            operatorName = in.getStringExtra("Operator");
            consumerId = in.getStringExtra("ConsumerID");
            String amount = in.getStringExtra("Amount");
            operatorId = in.getStringExtra("OperatorID");

            tvConsumerId.setText(consumerId);
            tvAmount.setText(amount);
            tvOperator.setText(operatorName);

            byte[] b = in.getByteArrayExtra("OperatorImage");
            // The bytes are the PNG that Water produced from the operator's bitmap.
            Bitmap bitmap = AppUtils.bytesToBitmap(b);
            ivOperator.setImageBitmap(bitmap);
        }

        tvApplyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the amount, the operator ID and the service type, and its
                // choice returns under 1234.
                Intent i = new Intent(WaterConfirm.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(tvAmount, i, "recharge_amount");
                i.putExtra("operator_id", operatorId);
                i.putExtra("service_type", "Water");
                startActivityForResult(i, 1234);
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID means the next submission sends a blank promocode_id again.
                tvPromocodeId.setText("");
                tvPromocode.setText("");
                tvPromocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                tvApplyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.attachClickEffect(btnConfirm, tvApplyPromocode, ivRemove);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a Status extra of true submits; false or a missing extra leaves the screen
            // open.
            if (ValidationUtils.getBooleanExtra(data, "Status", false)) {
                checkToken = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            // The promocode views are filled and the apply link is hidden, the reverse of what
            // ivRemove does.
            tvPromocodeId.setText(promocodeId);
            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            tvApplyPromocode.setVisibility(View.GONE);
        } else if (requestCode == 0){
            g8_2.a(requestCode,resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        // PIN validation is on unless it has been turned off in the preferences
        Boolean is_validate = true;
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        // With no stored key, validation stays on; otherwise the stored boolean decides.
        if (sharedPreferences.contains("validate_pin")) {
            is_validate = sharedPreferences.getBoolean("validate_pin", false);
        }
        if (is_validate) {
            Intent intent = new Intent(WaterConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Water");
            startActivityForResult(intent, 9874);
        } else {
            // Without a PIN step, the payment is sent at once with checkToken "0".
            checkToken = "0";
            submitRecharge("0");
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean is_wallet, Boolean is_check_out, Boolean is_net_banking, Boolean is_upi, Boolean is_paytm, Boolean is_payu, String payu_key, String payu_salt, String paytm_mid, String paytm_signature, Boolean is_razorpay, String razorpay_key, Boolean is_cod, String cod_msg) {
        // Of the option flags, only is_upi changes the dialog, by showing or hiding the UPI row.
        String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(WaterConfirm.this);
        View dialogView = LayoutInflater.from(WaterConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView wallet_layout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (is_upi) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        AlertDialog dialog = OperatorUtils.buildPaymentDialog(getResources().getString(R.string.app_name_wallet),
                new Object[]{getResources().getString(R.string.app_name)},
                tvWallet, tvWalletBalance, balance, builder, dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet row's listener receives the balance view, and the UPI row's listener receives
        // only the dialog.
        wallet_layout.setOnClickListener(new WaterBalanceCheckListener(this, dialog, tvWalletBalance));
        upi_layout.setOnClickListener(new WaterSubmitListener(this, dialog));
    }

    @Override
    public void finishWithResponse(String response) {
        Intent i = new Intent(WaterConfirm.this, Water.class);
        i.putExtra("Response", response);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
