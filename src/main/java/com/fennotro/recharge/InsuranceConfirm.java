/*
 * Confirms and submits an insurance payment whose policy, operator, mobile number and birth date
 * arrive as extras from the launching screen; only the amount and promocode can be changed here.
 * Pressing confirm checks the amount, then either opens PIN entry (request 9874) or submits at
 * once, and a successful PIN result submits too. Submission posts AES-encrypted fields and returns
 * RESULT_OK with the amount to Insurance. A wallet-balance callback stores the balance and
 * requests the payment menu, whose dialog hands its wallet and UPI tiles to separate listeners.
 * The checkToken field carries the PIN outcome into the submission.
 */
package com.fennotro.recharge;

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

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.EnterPIN;
import com.fennotro.InputUtils;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.payment.upi.PinResultListener;

import app.dth.listeners.InsuranceWalletBalanceListener;
import app.dth.listeners.InsuranceSubmitListener;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.AuthPostRequest;
import app.network.ViewUtils;

import app.payment.menu.PaymentMenuListener;

import app.util.OperatorUtils;

import app.util.ValidationUtils;

public class InsuranceConfirm extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {

    public TextView operatorView, policyIdView, mobileNumberView, promocodeView, promocodeDescriptionView, birthDateView, emailView;
    public EditText amountField;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeIcon;
    /**
     * Sent to the server encrypted as checkToken; the two paths in this activity that submit set
     * it to "1" after a PIN result with Status true and to "0" when PIN validation is off.
     */
    public String checkToken = "1";
    public LinearLayout promocodeLayout, emailLayout;
    public TextView promocodeIdView, applyPromocodeView;
    /**
     * Filled in onCreate only when the launching intent carries every required extra; otherwise
     * they stay null and the matching views show empty text.
     */
    public String operatorId, operatorName, mobileNumber, walletBalance = "0.00", policyId, birthDate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: result of the PIN entry screen
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing Status extra counts as false, so only an explicit true submits; otherwise
            // the screen stays open for another try.
            boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                checkToken = "1";
                submitInsurance(checkToken);
            }
        // 1234: result of the promocode selection screen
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
        // Stays 0 when the text doesn't parse, for example empty or "abc", so bad input takes the
        // error branch instead of throwing. "  150.5 " is trimmed and parses to 150.5, which
        // passes, while "0" or "-5" fails the check.
        Double amount = 0D;
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (amount.compareTo(0D) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            // PIN entry is required unless the preference exists and holds false; the false
            // fallback in getBoolean is never reached because the key was checked first.
            Boolean validatePin = true;
            SharedPreferences pref = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            if (pref.contains("validate_pin")) {
                validatePin = pref.getBoolean("validate_pin", false);
            }

            if (validatePin) {
                Intent in = new Intent(this, EnterPIN.class);
                in.putExtra("isRecharge", true);
                in.putExtra("ServiceType", "Insurance");
                startActivityForResult(in, 9874);
            } else {
                checkToken = "0";
                submitInsurance(checkToken);
            }
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean ewallet, Boolean wallet, Boolean wallet_balance, Boolean upi, Boolean direct, Boolean gateway, String ewallet_val, String wallet_val, String wallet_balance_val, String direct_val, Boolean upi_val, String gateway_val, Boolean personalCardVisibility, String corporateCardTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        // Of all the flags only upi is read here; the wallet tile keeps the visibility given by
        // the layout, and the other flags and value strings go unused.
        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        AlertDialog alertDialog = OperatorUtils.buildWalletDialog(getResources().getString(R.string.app_name_wallet),
                new Object[]{getResources().getString(R.string.app_name)}, tvWallet, tvWalletBalance, walletBalance, builder, view);

        // A transparent window background removes the dialog's default backing colour behind the
        // inflated view.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show(); the wallet listener also gets the balance view, the
        // UPI listener only this activity and the dialog.
        walletLayout.setOnClickListener(new InsuranceWalletBalanceListener(this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new InsuranceSubmitListener(this, alertDialog));
    }

    @Override
    public void finishWithResponse(String type) {
        // Returns the given type under "Response" and the amount text as currently typed under
        // "Amount", then closes the screen.
        Intent in = new Intent(this, Insurance.class);
        in.putExtra("Response", type);
        InputUtils.putTextExtra(amountField, in, "Amount");
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * Sends the payment request, then returns TYPE_2_ALIAS with the amount to Insurance and closes
     * this screen right after send() is called, without waiting for finishWithResponse. checkToken is "1"
     * after a verified PIN and "0" when PIN entry is turned off.
     */
    public final void submitInsurance(String checkToken) {
        // Only values are encrypted with AppUtils.encryptAes, except the birth date entry below,
        // whose key is encrypted as well.
        HashMap<String, String> params = new HashMap<>();
        params.put("insurance_number", AppUtils.encryptAes(policyId));
        params.put("insurance_operator", AppUtils.encryptAes(operatorId));
        ValidationUtils.putTextParam(amountField, params, "insurance_amount");
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        // Empty text when no promocode was applied or it was removed, so an encrypted empty string
        // is sent in that case.
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(checkToken));
        String apiBirthDate = "";
        try {
            // Converts the shown dd/MM/yyyy form to yyyy-MM-dd, so "07/03/1990" becomes
            // "1990-03-07". SimpleDateFormat is lenient by default, so "31/02/1990" rolls over to
            // "1990-03-03". On ParseException apiBirthDate stays empty and is still sent.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate);
            apiBirthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        params.put(AppUtils.encryptAes("birth_date"), AppUtils.encryptAes(apiBirthDate));

        new AuthPostRequest(this, ApiUrls.Insurance_Payment, params).send();

        Intent in = new Intent(this, Insurance.class);
        in.putExtra("Response", RequestTypes.TYPE_2_ALIAS.toString());
        InputUtils.putTextExtra(amountField, in, "Amount");
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    public void onValue(String result) {
        // The balance is stored before the payment menu request so the dialog built in
        // onPaymentOptionsLoaded shows it; until then it reads "0.00".
        walletBalance = result;
        HashMap<String, String> params = new HashMap<>();
        // The menu request carries no fields; this activity is passed both as the context and as
        // the listener.
        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.Payment_Menu, params, this, Boolean.TRUE, 13);
        responseHandler.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_confirm);

        // The up arrow is handled in onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorView = (TextView) findViewById(R.id.tvOperator);
        policyIdView = (TextView) findViewById(R.id.tvPolicyID);
        amountField = (EditText) findViewById(R.id.txtAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);
        birthDateView = (TextView) findViewById(R.id.tvBirthDate);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailView = (TextView) findViewById(R.id.tvEmail);

        // The underline makes the apply-promocode text look like a link; the promocode and email
        // sections stay hidden until a code is chosen or an email extra is present.
        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);

        Intent in = getIntent();

        // Every one of these seven extras must be present before any is read; Email is optional
        // and only shows its row when supplied. The amount is prefilled but stays editable.
        if (in.hasExtra("Operator") && in.hasExtra("PolicyID") && in.hasExtra("Amount") && in.hasExtra("MobileNumber") && in.hasExtra("OperatorID") && in.hasExtra("OperatorImage") && in.hasExtra("BirthDate")) {
            operatorName = in.getStringExtra("Operator");
            policyId = in.getStringExtra("PolicyID");
            String amount = in.getStringExtra("Amount");
            mobileNumber = in.getStringExtra("MobileNumber");
            operatorId = in.getStringExtra("OperatorID");
            birthDate = in.getStringExtra("BirthDate");

            amountField.setText(amount);

            if (in.hasExtra("Email")) {
                emailLayout.setVisibility(View.VISIBLE);
                emailView.setText(in.getStringExtra("Email"));
            }
        }

        // Runs even when the extras check failed, in which case the views receive null text and
        // show nothing.
        policyIdView.setText(policyId);
        operatorView.setText(operatorName);
        mobileNumberView.setText(mobileNumber);
        birthDateView.setText(birthDate);

        // Read outside the extras check, so it is read even when the other extras were skipped.
        byte[] byteArray = in.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectPromocode = new Intent(InsuranceConfirm.this, SelectPromocode.class);
                // The amount text at the moment of the click goes as recharge_amount; the chosen
                // code comes back in onActivityResult under request code 1234.
                InputUtils.putTextExtra(amountField, selectPromocode, "recharge_amount");
                selectPromocode.putExtra("operator_id", operatorId);
                selectPromocode.putExtra("service_type", "Insurance");
                startActivityForResult(selectPromocode, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID view is what makes submitInsurance send an empty promocode_id;
                // the apply link is shown again so another code can be picked.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyStyle(confirmButton, applyPromocodeView, removePromocodeIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen without calling setResult, so the caller gets RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
