/*
 * Confirms a mobile recharge: it shows the number, operator, circle and plan passed in, lets
 * postpaid users edit the amount, and lets the user attach or remove a promocode. The confirm
 * button checks the amount, then opens EnterPIN and waits for its result or submits at once,
 * depending on a stored preference. submitRecharge posts the encrypted details and returns a
 * REQUEST_SUBMITTED result with the amount to the calling activity. Separately, onValue stores a
 * wallet balance and requests payment options, and onPaymentOptionsLoaded shows a payment menu
 * dialog.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import app.api.response.ResponseHandler;
import app.payment.menu.PaymentMenuListener;
import app.payment.upi.PinResultListener;
import app.dth.listeners.MobileBalanceCheckListener;
import app.dth.listeners.MobileRechargeSubmitListener;
import app.network.AuthPostRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;
import app.util.OperatorUtils;
import app.util.ValidationUtils;

import java.util.HashMap;

public class MobileRechargeConfirm extends AppCompatActivity implements PaymentMenuListener, StringCallback, PinResultListener {

    public ImageView operatorImage, removeImage;
    public TextView operatorCircleView, mobileNumberView, planView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public TextView billNameView, dueDateView, billAmountView;
    public LinearLayout promocodeLayout, postpaidLayout, planLayout;
    public EditText amountInput;
    public Button confirmButton;

    public String mobile, operatorName, circleName, serviceType, operatorId, circleId, serviceTypeId;
    /**
     * Sent as checkToken: "1" after a successful PIN entry, "0" when the preference skips the PIN
     * step.
     */
    public String pinValidated = "1";

    /**
     * Replaced by onValue and shown in the payment menu dialog; stays "0.00" until onValue runs.
     */
    public String walletBalance = "0.00";

    /**
     * Three request codes are handled: 9874 comes back from EnterPIN, 1234 from SelectPromocode,
     * and 0 is passed on with its result code and data to g8_2.a.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a true Status submits; a false or missing Status leaves the user on this screen
            // with nothing sent.
            Boolean status = ValidationUtils.getBooleanExtra(data, "Status", false);
            if (status) {
                pinValidated = "1";
                submitRecharge(pinValidated);
            }
        }
        else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The promocode ID is kept only in promocodeIdView, and submitRecharge reads it back
            // from that view, so the view doubles as the storage for the selected code.
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdView.setText(promocode_id);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        }
        else if(requestCode == 0)
        {
            g8_2.a(requestCode, resultCode, data);
        }
    }

    /**
     * Empty text or text such as "abc" fails to parse and counts as 0.0, so it gets the same error
     * as "0" or "-5"; "199" passes as 199.0.
     */
    public void onConfirmClick(View view) {
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // A missing validate_pin key means PIN entry is required; only a stored false skips
            // it.
            Boolean isPINValidate = (pref.contains("validate_pin")) ? pref.getBoolean("validate_pin", false) : true;
            if (isPINValidate) {
                Intent intent = new Intent(MobileRechargeConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Mobile");
                // Submission then waits for onActivityResult with code 9874.
                startActivityForResult(intent, 9874);
            } else {
                pinValidated = "0";
                submitRecharge(pinValidated);
            }
        }
    }

    /**
     * Of the many flags passed in, this dialog reads only showUPI; the wallet entry's visibility
     * is not changed here.
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean showWallet, Boolean showCarns, Boolean showRequestMoney, Boolean showUPI, Boolean showCredit, Boolean showPartPayment, String minPartPaymentAmount, String maxPartPaymentAmount, String partPaymentPercentage, String partPaymentPercentageDueDate, Boolean showOnAccount, String minBalanceUnDuedateBalance, Boolean showNegativeAmount, String odLimit) {
        String balance = walletBalance;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View paymentMenuView = inflater.inflate(R.layout.payment_menu, null);
        FrameLayout walletLayout = (RoundRectView) paymentMenuView.findViewById(R.id.wallet_layout);

        FrameLayout UPILayout = (RoundRectView) paymentMenuView.findViewById(R.id.upi_layout);
        TextView tvWallet = paymentMenuView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = paymentMenuView.findViewById(R.id.tvWalletBalance);

        if (showUPI) {
            UPILayout.setVisibility(View.VISIBLE);
        } else {
            UPILayout.setVisibility(View.GONE);
        }

        // The wallet label and balance views and the stored balance are handed to OperatorUtils,
        // which builds the dialog around the inflated menu view.
        AlertDialog alertDialog = OperatorUtils.buildWalletDialog(getResources().getString(R.string.app_name_wallet), new Object[]{getResources().getString(R.string.app_name)}, tvWallet, tvWalletBalance, balance, alertDialogBuilder, paymentMenuView);
        // A transparent window background lets the menu layout's own rounded shape show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both listeners receive the shown dialog itself, and the wallet listener also gets the
        // balance view.
        walletLayout.setOnClickListener(new MobileBalanceCheckListener(MobileRechargeConfirm.this, alertDialog, tvWalletBalance));
        UPILayout.setOnClickListener(new MobileRechargeSubmitListener(MobileRechargeConfirm.this, alertDialog));
    }

    @Override
    public void finishWithResponse(String response) {
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", response);
        FormInputHelper.putTextExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every value except amount is AES-encrypted through AppUtils; amount is copied from the input
     * field by ValidationUtils.putText.
     */
    public final void submitRecharge(String pinValidated) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_service_type", AppUtils.encryptAes(serviceTypeId));
        params.put("mobile", AppUtils.encryptAes(mobile));
        params.put("mobile_operator", AppUtils.encryptAes(operatorId));
        params.put("circle", AppUtils.encryptAes(circleId));
        ValidationUtils.putText(amountInput, params, "amount");
        // An empty ID is sent when no promocode was applied or after the applied one was removed.
        params.put("promocode_id", AppUtils.encryptAes(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encryptAes(pinValidated));

        new AuthPostRequest(MobileRechargeConfirm.this, ApiUrls.MOBILE_RECHARGE, params).send();

        // The result is set right after the request starts, without waiting for the reply, so the
        // caller receives REQUEST_SUBMITTED, not the server's answer.
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", RequestTypes.REQUEST_SUBMITTED.toString());
        FormInputHelper.putTextExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onValue(String value) {
        // Must be stored before the payment options request, since onPaymentOptionsLoaded reads
        // walletBalance.
        walletBalance = value;
        ResponseHandler paymentOptionsRequest = new ResponseHandler(
                MobileRechargeConfirm.this,
                this,
                ApiUrls.PAYMENT_OPTIONS,
                new HashMap<String, String>(),
                MobileRechargeConfirm.this,
                true,
                13
        );
        paymentOptionsRequest.send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        removeImage = findViewById(R.id.ivRemove);
        operatorCircleView = findViewById(R.id.tvOperatorCircle);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        planView = findViewById(R.id.tvPlan);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        promocodeLayout = findViewById(R.id.promocode_layout);
        confirmButton = findViewById(R.id.btnConfirm);
        postpaidLayout = findViewById(R.id.postpaidLayout);
        planLayout = findViewById(R.id.planLayout);
        billNameView = findViewById(R.id.tvName);
        dueDateView = findViewById(R.id.tvDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        postpaidLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All ten extras must be present; otherwise nothing is read from the intent and the fields
        // stay null for the views set below.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID") && intent.hasExtra("ServiceTypeID") && intent.hasExtra("OperatorImage") && intent.hasExtra("Plan")) {
            mobile = intent.getStringExtra("MobileNumber");
            operatorName = intent.getStringExtra("Operator");
            circleName = intent.getStringExtra("Circle");
            String amount = intent.getStringExtra("Amount");
            serviceType = intent.getStringExtra("ServiceType");
            operatorId = intent.getStringExtra("OperatorID");
            circleId = intent.getStringExtra("CircleID");
            serviceTypeId = intent.getStringExtra("ServiceTypeID");
            byte[] img = intent.getByteArrayExtra("OperatorImage");
            String plan = intent.getStringExtra("Plan");

            planView.setText(plan);
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(img));

            // Prepaid amounts come from the chosen plan and are locked, while postpaid amounts are
            // editable; any other service type leaves the layout defaults.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                planLayout.setVisibility(View.VISIBLE);
                amountInput.setEnabled(false);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planLayout.setVisibility(View.GONE);
                amountInput.setEnabled(true);
            }

            amountInput.setText(amount);

            // For postpaid with all three bill extras, the bill details are shown and a positive
            // bill amount replaces the Amount extra.
            if (serviceType.equals("Postpaid-Mobile") && intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name")) {
                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String name = intent.getStringExtra("Name");

                postpaidLayout.setVisibility(View.VISIBLE);
                billNameView.setText(name);
                dueDateView.setText(dueDate);
                billAmountView.setText(billAmount);

                // Example: "349.50" parses to 349.5 and fills the amount field; "", "0" or
                // unparseable text gives 0.0 and keeps the Amount extra.
                Double bill = 0.0;
                try {
                    bill = Double.parseDouble(billAmount);
                } catch (Exception e) {
                    bill = 0.0;
                }

                if (bill > 0) {
                    amountInput.setText(billAmount);
                }
            }
        }

        mobileNumberView.setText(mobile);
        operatorCircleView.setText(operatorName + ", " + circleName);

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current amount, operator ID and service type go along; the chosen code
                // returns through request code 1234.
                Intent intent = new Intent(MobileRechargeConfirm.this, SelectPromocode.class);
                FormInputHelper.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceType);
                startActivityForResult(intent, 1234);
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID view is what drops the promocode from the next submission, since
                // submitRecharge reads that view.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removeImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
