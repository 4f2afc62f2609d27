/*
 * Shows an electricity bill whose details arrive as extras on the launching intent, then collects
 * the amount, an optional promocode and a PIN check before posting an encrypted payment request.
 * onCreate fills the screen from those extras. The pay button goes through onPayClick, which
 * either opens EnterPIN for a result or calls submitPayment directly. onActivityResult routes the
 * PIN result back into submitPayment and the promocode picker's choice into the promocode views.
 * Separately, onValue stores a wallet balance and requests the user's services, whose answer makes
 * onPaymentOptionsLoaded open a payment-menu dialog.
 */
package com.fennotro.recharge;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;
import app.dth.listeners.ElectricityBalanceCheckListener;
import app.dth.listeners.ElectricityBillSubmitListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AuthPostRequest;
import common.ElectricityParameter;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.payment.upi.PinResultListener;

import app.util.ValidationUtils;
import app.util.OperatorUtils;
import app.payment.menu.PaymentMenuListener;

import java.math.BigDecimal;
import java.util.HashMap;

public class ElectricityBill extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {
    public LinearLayout linearLayout;
    public TextView provider, consumerNumber, billingUnit, consumerName, billAmount, dueDate, amount;
    public ImageView providerImage;
    public Button payButton;
    public TextInputEditText amountInput;
    public LinearLayout promocodeLayout;
    public TextView applyPromocode, promocodeId, promocode, promocodeDescription;
    public ImageView removePromocode;
    /**
     * These are assigned only in onCreate, when the launching intent carries all nine required
     * extras; otherwise they stay null, except consumerNameValue, which stays empty.
     */
    public String providerName, consumerNumberValue, billingUnitValue, consumerNameValue = "", billAmountValue, dueDateValue, operatorId, customerMobileNumber;
    public TextView mobileNumber, billingUnitLabel, dueDateAlt;
    /**
     * Sent as checkToken. It is "1" after EnterPIN reports success and "0" when the stored
     * preference turns the PIN check off.
     */
    public String pinStatus = "1";
    public String validator = "";

    /**
     * Default balance until onValue replaces it with the value it is given.
     */
    public String walletAmount = "0.00";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the request code onPayClick uses for EnterPIN. Payment is submitted only when
        // the returned "Status" extra is true; a false or missing status leaves the screen as it
        // was.
        if ((requestCode == 9874) && (resultCode == RESULT_OK)) {
            if (data != null) {
                if (ValidationUtils.getBooleanExtra(data, "Status", false)) {
                    pinStatus = "1";
                    submitPayment(pinStatus);
                }
            }
        } else if ((requestCode == 1234) && (resultCode == RESULT_OK)) {
            if (data != null) {
                String promocodeIdValue = data.getStringExtra("promocode_id");
                String promocodeValue = data.getStringExtra("promocode");
                String promocodeDescriptionValue = data.getStringExtra("description");

                promocodeId.setText(promocodeIdValue);
                promocode.setText(promocodeValue);
                promocodeDescription.setText(promocodeDescriptionValue);

                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocode.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }



    /**
     * Reads the amount from the editable field, not the fetched bill amount, so user edits take
     * effect.
     */
    public void onPayClick(View v) {
        Double enteredAmount;
        try {
            enteredAmount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            // Empty or malformed input falls back to zero so that it hits the error toast below.
            // For example, "" throws, becomes 0.0 and is rejected; "-5" is rejected; "120.50"
            // passes.
            enteredAmount = 0.0d;
        }

        if (enteredAmount.compareTo(0.0) <= 0) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_amount));
        } else {
            // Starts as true, so the PIN screen is shown unless the preference exists and is
            // explicitly false.
            Boolean pin_preference = true;
            SharedPreferences sharedPreferencesPin = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            if (sharedPreferencesPin.contains("validate_pin")) {
                pin_preference = sharedPreferencesPin.getBoolean("validate_pin", false);
            }

            // On this path payment waits for EnterPIN; onActivityResult calls submitPayment with
            // "1" only on a successful result.
            if (pin_preference) {
                Intent setPIN = new Intent(ElectricityBill.this, EnterPIN.class);
                setPIN.putExtra("isRecharge", true);
                setPIN.putExtra("ServiceType", "Electricity");
                startActivityForResult(setPIN, 9874);
            } else {
                pinStatus = "0";
                submitPayment(pinStatus);
            }

        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean DMR, Boolean AEPS, Boolean EKO, Boolean UPI, Boolean AEPS3, Boolean isPinSetpup, String dob, String pin, String isKycDone, String isUserSignup, Boolean isCommercialUnit, String selectedPayMode, Boolean showCashFreePayButton, String cashFree_webLink) {
        final String iWalletBalance = walletAmount;
        final AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityBill.this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);

        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (UPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        AlertDialog alert = OperatorUtils.buildWalletDialog(getResources().getString(R.string.app_name_wallet), new Object[]{getResources().getString(R.string.app_name)}, tvWallet, tvWalletBalance, iWalletBalance, builder, dialogView);

        // A transparent window background keeps the dialog's own rounded layout from sitting on
        // the default rectangular background.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();

        // The wallet tile runs a balance check and the UPI tile submits the bill; both listeners
        // receive the shown dialog.
        walletLayout.setOnClickListener(new ElectricityBalanceCheckListener(this, alert, tvWalletBalance));
        upiLayout.setOnClickListener(new ElectricityBillSubmitListener(this, alert));
    }

    @Override
    public void finishWithResponse(String chronopayData) {
        Intent iResult = new Intent(ElectricityBill.this, Electricity.class);
        iResult.putExtra("Response", chronopayData);
        FormInputHelper.putTextExtra(amountInput, iResult, "Amount");
        setResult(Activity.RESULT_OK, iResult);
        finish();
    }

    public final void submitPayment(String pin) {
        // Every value is encrypted with AppUtils.encryptAes, and the amount goes through
        // FormInputHelper.putEncodedText. The "validator" key carries the billing unit value,
        // while the validator field goes under "validator3".
        HashMap<String, String> params = new HashMap<>();
        params.put("electricity_number", AppUtils.encryptAes(consumerNumberValue));
        params.put("electricity_operator", AppUtils.encryptAes(operatorId));
        FormInputHelper.putEncodedText(amountInput, params, "electricity_amount");
        params.put("validator", AppUtils.encryptAes(billingUnitValue));
        params.put("customer_mobile_number", AppUtils.encryptAes(customerMobileNumber));
        // When no promocode is applied, or it was removed, this text is empty and an empty id is
        // sent.
        params.put("promocode_id", AppUtils.encryptAes(promocodeId.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(pin));
        // validator is only assigned when the launching intent carries both "ElectricityParameter"
        // and "Validator"; in every other case it is still empty here.
        params.put("validator3", AppUtils.encryptAes(validator));

        // The request is started and the activity finishes right after, so the caller always
        // receives REQUEST_SUBMITTED as "Response" without waiting for the server's answer.
        new AuthPostRequest(ElectricityBill.this, ApiUrls.ELECTRICITY_BILL_PAY, params).send();

        Intent iResult = new Intent(ElectricityBill.this, Electricity.class);
        iResult.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        FormInputHelper.putTextExtra(amountInput, iResult, "Amount");
        setResult(Activity.RESULT_OK, iResult);
        finish();
    }

    @Override
    public void onValue(String walletAmount) {
        // Stored before the services request so that onPaymentOptionsLoaded, which copies walletAmount,
        // shows this balance.
        this.walletAmount = walletAmount;
        // Uses this activity both as the context and as the callback, which leads on to
        // onPaymentOptionsLoaded.
        new ResponseHandler(ElectricityBill.this, this, ApiUrls.USER_SERVICES, new HashMap<>(), this, true, 13).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_bill_new);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linearLayout = findViewById(R.id.linear);
        provider = findViewById(R.id.tvProvider);
        consumerNumber = findViewById(R.id.tvConsumerNumber);
        billingUnit = findViewById(R.id.tvBillingUnit);
        consumerName = findViewById(R.id.tvConsumerName);
        billAmount = findViewById(R.id.tvBillAmount);
        dueDate = findViewById(R.id.tvDueDate);
        amount = findViewById(R.id.tvAmount);
        providerImage = findViewById(R.id.ivProvider);
        payButton = findViewById(R.id.btnPay);
        applyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeId = findViewById(R.id.tvPromocodeID);
        promocode = findViewById(R.id.tvPromocode);
        removePromocode = findViewById(R.id.ivRemove);
        promocodeDescription = findViewById(R.id.tvPromocodeDescription);
        mobileNumber = findViewById(R.id.tvMobileNumber);
        billingUnitLabel = findViewById(R.id.tvBillingUnitLabel);
        dueDateAlt = findViewById(R.id.tvDueDate1);

        TextInputLayout ipAmount = findViewById(R.id.ipAmount);
        amountInput = findViewById(R.id.txtAmount);

        applyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Passes the amount text as it is at the moment of the tap, so edits made before choosing
        // a promocode reach the picker.
        applyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElectricityBill.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Electricity");
                startActivityForResult(intent, 1234);
            }
        });

        // All nine extras must be present. If any one is missing, none of the bill views are
        // filled and the pay flow runs with null fields.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber") && intent.hasExtra("BillingUnit") && intent.hasExtra("CustomerMobileNumber") && intent.hasExtra("OperatorImage") && intent.hasExtra("ConsumerName") && intent.hasExtra("BillAmount") && intent.hasExtra("DueDate")) {
            operatorId = intent.getStringExtra("OperatorID");
            providerName = intent.getStringExtra("Provider");
            consumerNumberValue = intent.getStringExtra("ConsumerNumber");
            billingUnitValue = intent.getStringExtra("BillingUnit");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            consumerNameValue = intent.getStringExtra("ConsumerName");
            billAmountValue = intent.getStringExtra("BillAmount");
            dueDateValue = intent.getStringExtra("DueDate");

            // Two ways to label the billing unit. A named parameter is mapped to a string
            // resource, and an unrecognised name hides the row. If neither set of extras is
            // present, the label keeps its layout text.
            if (intent.hasExtra("ElectricityParameter") && intent.hasExtra("Validator")) {
                String parameter = intent.getStringExtra("ElectricityParameter");
                validator = intent.getStringExtra("Validator");
                if (parameter.equals(ElectricityParameter.SUBDIVISION.toString())) {
                    billingUnitLabel.setText(R.string.subdivision);
                } else if (parameter.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
                    billingUnitLabel.setText(R.string.cycle_number);
                } else if (parameter.equals(ElectricityParameter.BILLING_UNIT.toString())) {
                    billingUnitLabel.setText(R.string.billing_unit);
                } else if (parameter.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
                    billingUnitLabel.setText(R.string.account_number);
                } else if (parameter.equals(ElectricityParameter.CITY.toString())) {
                    billingUnitLabel.setText(R.string.city);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            } else if (intent.hasExtra("Parameters") && intent.hasExtra("Object") && intent.hasExtra("BillingUnitLabel")) {
                String parameter = intent.getStringExtra("Parameters");
                String object = intent.getStringExtra("Object");
                String billingUnitLabelValue = intent.getStringExtra("BillingUnitLabel");

                // The literal text "null" is treated as "no label" and hides the row instead of
                // showing that word.
                if (!billingUnitLabelValue.equals("null")) {
                    billingUnitLabel.setText(billingUnitLabelValue);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            }

            provider.setText(providerName);
            consumerNumber.setText(consumerNumberValue);
            billingUnit.setText(billingUnitValue);
            consumerName.setText(consumerNameValue);
            // The operator logo arrives as raw bytes and is turned into a bitmap here.
            byte[] img = intent.getByteArrayExtra("OperatorImage");
            providerImage.setImageBitmap(AppUtils.bytesToBitmap(img));
            mobileNumber.setText(customerMobileNumber);
            dueDate.setText(dueDateValue);
            dueDateAlt.setText(dueDateValue);

            BigDecimal amount;
            try {
                // Parsing through BigDecimal normalises the display. For example, "1E3" shows as
                // "1000" through toPlainString, and "1234.50" stays "1234.50". A null or
                // non-numeric amount throws and is shown as "0".
                amount = new BigDecimal(billAmountValue);
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }

            ElectricityBill.this.billAmount.setText(amount.toPlainString());
            ElectricityBill.this.amount.setText(amount.toPlainString());
            // Prefills the editable amount with the bill total, so paying without edits pays the
            // full bill.
            amountInput.setText(amount.toPlainString());
        }

        // Clearing promocodeId means submitPayment sends an empty id, and the apply link is shown
        // again for a new choice.
        removePromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promocodeId.setText("");
                promocode.setText("");
                promocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.styleViews(payButton, applyPromocode, removePromocode);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow through the back-press handling, so leaving this way sets no result
        // for the caller.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
