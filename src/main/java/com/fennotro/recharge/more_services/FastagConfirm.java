/*
 * Shows a FASTag recharge confirmation screen filled from the launching Intent, lets the user
 * adjust the amount and attach or remove a promo code, then submits the recharge. Confirming
 * checks the amount, may route through EnterPIN, and calls submitRecharge, which posts the
 * parameters and hands a result Intent with a response and the amount back to the caller. The
 * chosen promo code is held only in the promo code TextViews, so those views are the state that
 * submitRecharge reads. Activity results arrive in onActivityResult and are matched by request
 * code to the PIN screen or the promo code picker. The payment-menu callback builds a wallet/UPI
 * dialog whose click listeners receive this activity and the dialog.
 */
package com.fennotro.recharge.more_services;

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
import com.fennotro.recharge.SelectPromocode;

import app.api.response.ResponseHandler;

import app.payment.upi.PinResultListener;

import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.StringCallback;
import app.network.ViewUtils;

import app.recharge.listeners.FastagBalanceCheckListener;
import app.recharge.listeners.FastagSubmitListener;

import java.util.HashMap;

import app.payment.menu.PaymentMenuListener;

import app.util.ValidationUtils;

import app.util.OperatorUtils;

public class FastagConfirm extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {

    public TextView operatorText,vehicleNumberText,applyPromocodeText,promocodeIdText,promocodeText,promocodeDescriptionText,
            customerNameText,billNumberText,billPeriodText,billDueDateText,billDateText,billAmountText,maxRechargeAmountText,tagStatusText,vehicleModelText;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeButton;
    public LinearLayout promocodeLayout,billLayout;

    /**
     * pinValidated mirrors the checkToken last passed to submitRecharge: "1" after a successful
     * PIN check, "0" when the PIN step is turned off. walletBalance starts at "0.00" and is
     * replaced in onValue.
     */
    public String operator, vehicleRegistrationNumber, operatorId, pinValidated = "1", walletBalance = "0.00";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN result is acted on only with RESULT_OK, non-null data and a true "Status" extra.
        // A cancel or a false status leaves the screen open without submitting.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null){
            if (ValidationUtils.getBooleanExtra(data, "Status", false)){
                pinValidated = "1";
                submitRecharge("1");
            }
        } else if(requestCode == 1234 && resultCode == RESULT_OK && data != null){
            String id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeIdText.setText(id);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        }else if (requestCode == 0) {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    /**
     * Text that fails to parse, including empty input, becomes 0.0, so the check below rejects it
     * with the same error as a zero or negative amount. For example "abc" or "-5" stay on screen
     * with the error, while "150" goes on to the PIN step.
     */
    public void onConfirmClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        }catch (Exception e){
            amount = 0.0;
        }
        if(amount.compareTo(0.0) <= 0){
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }else {
            Boolean validate_pin = true;
            // PIN entry is the default: the stored "validate_pin" flag is used only when
            // "pin_pref" holds that key, so an absent key opens the PIN screen.
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (pref.contains("validate_pin")) {
                validate_pin = pref.getBoolean("validate_pin", false);
            }

            if (validate_pin) {
                Intent enter_pin = new Intent(FastagConfirm.this, EnterPIN.class);
                enter_pin.putExtra("isRecharge", true);
                enter_pin.putExtra("ServiceType", "FasTag");
                // Submission resumes in onActivityResult once EnterPIN returns a successful
                // status.
                startActivityForResult(enter_pin, 9874);
            } else {
                // Without the PIN step the request carries checkToken "0" instead of the "1" sent
                // after a verified PIN.
                pinValidated = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public void onPaymentOptionsLoaded(Boolean isWalletAvailable, Boolean isWalletBalanceAvailable, Boolean isPayOnlineAvailable,
                                Boolean isUPIIntentAvailable, Boolean isRazorpayUPIAvailable, Boolean isRazorpayCardAvailable,
                                String upiExtra, String upiIntentExtra, String razorPayUPIExtra,
                                String razorPayCardExtra, Boolean isShowOfferNotification, String align,
                                Boolean showPayOnlineOption, String payOnlineOptionStr) {

        // Of all the parameters, only isUPIIntentAvailable is read here, and it toggles the UPI
        // row. The wallet row is always shown, with its text and balance set by
        // OperatorUtils.buildDialog from the cached walletBalance.
        final AlertDialog.Builder builder = new AlertDialog.Builder(FastagConfirm.this);
        View view = LayoutInflater.from(FastagConfirm.this).inflate(R.layout.payment_menu, null);

        final RoundRectView wallet_layout = view.findViewById(R.id.wallet_layout);
        final RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
        final TextView tvWallet = view.findViewById(R.id.tvWallet);
        final TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        if (isUPIIntentAvailable){
            upi_layout.setVisibility(View.VISIBLE);
        }else{
            upi_layout.setVisibility(View.GONE);
        }

        String walletSign = getResources().getString(R.string.app_name_wallet);
        String companyName = getResources().getString(R.string.app_name);
        AlertDialog alertDialog = OperatorUtils.buildDialog(walletSign, new Object[]{companyName},tvWallet, tvWalletBalance, walletBalance, builder, view);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();
        // The listeners are attached after show() and each receives the shown dialog; the wallet
        // listener also gets the balance TextView.
        wallet_layout.setOnClickListener(new FastagBalanceCheckListener(FastagConfirm.this, alertDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new FastagSubmitListener(FastagConfirm.this, alertDialog));
    }

    @Override
    public void finishWithResponse(String response) {
        // Returns the given response and the current amount text to the caller as RESULT_OK, then
        // closes the screen. Since this goes through setResult, it reaches whichever activity
        // started this one, whatever component the Intent names.
        Intent output = new Intent(FastagConfirm.this, Fastag.class);
        output.putExtra("Response", response);
        FormInputHelper.putTextExtra(amountInput, output, "Amount");
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    public void onValue(String value) {
        // Caches the supplied value as walletBalance, then sends a request to the wallet balance
        // URL with empty parameters. This activity serves as both the context and the callback.
        walletBalance = value;
        HashMap<String, String> params = new HashMap<>();
        new ResponseHandler(FastagConfirm.this, this, ApiUrls.WALLET_BALANCE_URL, params, this, true, 13).send();
    }

    /**
     * Every value except the amount is AES-encrypted through AppUtils before posting; the amount
     * is copied from the input field by ValidationUtils.putTextInMap. The method does not wait for
     * the post: it immediately returns RequestTypes.SUBMITTED with the amount to the caller and
     * finishes.
     */
    public final void submitRecharge(String checkToken){
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encryptAes(vehicleRegistrationNumber));
        params.put("operator_id", AppUtils.encryptAes(operatorId));
        ValidationUtils.putTextInMap(amountInput, params, "amount");
        // The promo id is read from its view at submit time, so a code applied or removed just
        // before confirming takes effect.
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(checkToken));
        new AuthPostRequest(FastagConfirm.this, ApiUrls.RECHARGE_URL, params).send();

        Intent output = new Intent(FastagConfirm.this, Fastag.class);
        output.putExtra("Response", RequestTypes.SUBMITTED.toString());
        FormInputHelper.putTextExtra(amountInput, output, "Amount");
        setResult(RESULT_OK, output);
        finish();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_confirm);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        vehicleNumberText = findViewById(R.id.tvVehicleRegistrationNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        billLayout = findViewById(R.id.billLayout);
        customerNameText = findViewById(R.id.tvCustomerName);
        billNumberText = findViewById(R.id.tvBillNumber);
        billPeriodText = findViewById(R.id.tvBillPeriod);
        billDueDateText = findViewById(R.id.tvBillDueDate);
        billDateText = findViewById(R.id.tvBillDate);
        billAmountText = findViewById(R.id.tvBillAmount);
        maxRechargeAmountText = findViewById(R.id.tvMaxRechargeAmount);
        tagStatusText = findViewById(R.id.tvTagStatus);
        vehicleModelText = findViewById(R.id.tvVehicleModel);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both optional sections start hidden. The promo layout appears only after a code is
        // picked, and the bill layout only when the Intent carries bill details.
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present for any field to be filled. If one is missing, the views
        // stay empty and operator, vehicleRegistrationNumber and operatorId stay null, yet
        // submitRecharge and the promo picker still read them.
        if(intent.hasExtra("Operator") && intent.hasExtra("VehicleRegistrationNumber") && intent.hasExtra("Amount")
                && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            vehicleRegistrationNumber = intent.getStringExtra("VehicleRegistrationNumber");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            vehicleNumberText.setText(vehicleRegistrationNumber);
            amountInput.setText(amount);
            operatorText.setText(operator);

            byte[] img = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(img));

            // CustomerName alone decides whether the bill section is shown. Other bill extras may
            // be absent, in which case their views get null text and show nothing.
            if(intent.hasExtra("CustomerName")){
                billLayout.setVisibility(View.VISIBLE);
                String customerName = intent.getStringExtra("CustomerName");
                String billNumber = intent.getStringExtra("BillNumber");
                String billPeriod = intent.getStringExtra("BillPeriod");
                String billDate = intent.getStringExtra("BillDate");
                String billDueDate = intent.getStringExtra("BillDueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String maxRechargeAmount = intent.getStringExtra("max_recharge_amount");
                String tagStatus = intent.getStringExtra("tag_status");
                String vehicalModel = intent.getStringExtra("vehical_model");

                customerNameText.setText(customerName);
                billNumberText.setText(billNumber);
                billPeriodText.setText(billPeriod);
                billDateText.setText(billDate);
                billDueDateText.setText(billDueDate);
                billAmountText.setText(billAmount);
                maxRechargeAmountText.setText(maxRechargeAmount);
                tagStatusText.setText(tagStatus);
                vehicleModelText.setText(vehicalModel);

                // A bill amount above zero replaces the Intent's Amount in the input. For example,
                // Amount "200" with BillAmount "350.50" shows 350.50, while a BillAmount of "0",
                // an unparseable one, or a missing one becomes 0.0 and leaves 200.
                Double billAmountDouble;
                try {
                    billAmountDouble = Double.parseDouble(billAmount);
                }catch (Exception e) {
                    billAmountDouble = 0.0;
                }
                if(billAmountDouble > 0) {
                    amountInput.setText(billAmount);
                }
            }
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the current amount text, the operator id and the service
                // type. Its choice comes back under request code 1234 and is handled in
                // onActivityResult.
                Intent intent = new Intent(FastagConfirm.this,SelectPromocode.class);
                FormInputHelper.putTextExtra(amountInput,intent,"recharge_amount");
                intent.putExtra("operator_id",operatorId);
                intent.putExtra("service_type","FasTag");
                startActivityForResult(intent,1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view as well as the visible text keeps a removed code out of the
                // next submitRecharge call.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.bindViews(confirmButton,applyPromocodeText,removePromocodeButton);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button, the same path that onBackClick takes
        // from the layout.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
