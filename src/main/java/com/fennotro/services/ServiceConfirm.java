/*
 * Confirms a service payment: it shows the operator and the parameters passed in by the caller,
 * plus an optional plan and bill details, lets the user apply a promo code, and submits the
 * request. onCreate reads the intent extras and builds read-only rows. onConfirmClick checks the
 * amount and either launches EnterPIN with request 9874 or submits at once. onActivityResult
 * handles the PIN and promo-code results; a true Status sets checkToken to "1" and calls
 * submitService, which builds encrypted params from serviceParameters, the amount field and
 * promoIdText, posts them and finishes with a result. Separately, onValue stores amountValue and
 * requests payment options, and onPaymentOptionsLoaded shows a payment-menu dialog using that
 * amount.
 */
package com.fennotro.services;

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
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.recharge.SelectPromocode;

import app.api.response.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.payment.upi.PinResultListener;

import app.util.ValidationUtils;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.AuthPostRequest;
import app.network.RequestTypes;
import app.network.StringCallback;
import app.network.ViewUtils;

import app.util.OperatorUtils;
import app.security.HashUtils;
import app.payment.menu.PaymentMenuListener;
import app.dth.listeners.UpiOptionClickListener;
import app.dth.listeners.WalletOptionClickListener;

public class ServiceConfirm extends AppCompatActivity implements StringCallback, PinResultListener,
        PaymentMenuListener {

    public ImageView operatorImage, removePromoButton;
    public TextView operatorLabel, applyPromoText, promoIdText, promoCodeText, promoDescriptionText;
    public LinearLayout parametersLayout, promoLayout, billDetailsLayout, billLayout;
    public EditText amountInput;
    public Button confirmButton;

    public static final int ZERO_VALUE = 0;
    /**
     * checkToken is sent encrypted with every submit: "1" after a successful PIN result, "0" when
     * the PIN preference is off. planId stays null unless a plan extra is present.
     */
    public String serviceId, serviceName, operatorId, operatorName, planId = null, checkToken = "1";
    public ServiceParameters serviceParameters;
    /**
     * Set by onValue before the payment-options request, then shown in the payment dialog.
     */
    public String amountValue = "0.00";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the request code used in onConfirmClick. Only a Status extra of true
        // submits; any other result leaves the screen open.
        if (requestCode == 9874 && resultCode == RESULT_OK) { /* Process result from Enter Pin screen */

            if (data != null) {
                if (ValidationUtils.getBooleanExtra(data, "Status", false)) {
                    checkToken = "1";
                    submitService();
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) { /* Process result from Select Promocode screen */

            // The id is kept in promoIdText, which buildRequestParams reads, so applying a promo
            // here also changes what gets submitted.
            String promoId = data.getStringExtra("promocode_id");
            String promoCode = data.getStringExtra("promocode");
            String promoDescription = data.getStringExtra("description");

            promoIdText.setText(promoId);
            promoCodeText.setText(promoCode);
            promoDescriptionText.setText(promoDescription);
            promoLayout.setVisibility(View.VISIBLE);
            applyPromoText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            g8_2.a(
                    requestCode,
                    resultCode,
                    data
            );
        }
    }

    /**
     * Empty or non-numeric input parses to 0.00 and is rejected like any other amount that is not
     * positive.
     */
    public void onConfirmClick(View v) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.00;
        }
        // For "150" the comparison is positive and the flow continues; "0" or "-5" falls through
        // to the error on the amount field.
        if (amount.compareTo(Double.valueOf(ZERO_VALUE)) > 0) {
            Boolean isPinRequired = true;
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            // A PIN is required unless the validate_pin preference exists and is false. A missing
            // key keeps the default of true.
            if (sharedPreferences.contains("validate_pin")) {
                isPinRequired = sharedPreferences.getBoolean("validate_pin", false);
            }
            if (isPinRequired) {
                Intent intent = new Intent(ServiceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", serviceId);
                startActivityForResult(intent, 9874);
            } else {
                // When the PIN step is skipped, the request is marked with checkToken "0".
                checkToken = "0";
                submitService();
            }
        } else {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        operatorLabel = (TextView) findViewById(R.id.tvOperator);
        parametersLayout = (LinearLayout) findViewById(R.id.parametersLayout);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        applyPromoText = (TextView) findViewById(R.id.tvApplyPromocode);
        promoLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promoIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promoCodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromoButton = (ImageView) findViewById(R.id.ivRemove);
        promoDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        billDetailsLayout = (LinearLayout) findViewById(R.id.billDetailsLayout);
        billLayout = (LinearLayout) findViewById(R.id.billLayout);

        applyPromoText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promoLayout.setVisibility(View.GONE);
        billDetailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras must be present. If any is missing, no rows are built, the promo and
        // amount settings are left alone, and serviceParameters stays null.
        if (intent.hasExtra("service_id") && intent.hasExtra("service_name") && intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("operator_image") && intent.hasExtra("service_parameters")) {
            serviceId = intent.getStringExtra("service_id");
            serviceName = intent.getStringExtra("service_name");
            operatorId = intent.getStringExtra("operator_id");
            operatorName = intent.getStringExtra("operator_name");
            serviceParameters = (ServiceParameters) intent.getSerializableExtra("service_parameters");
            byte[] image = intent.getByteArrayExtra("operator_image");

            if (intent.hasExtra("plan")) {
                planId = intent.getStringExtra("plan");
            }

            getSupportActionBar().setTitle(serviceName);
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(image));
            operatorLabel.setText(operatorName);

            // Any exception here, such as a select value that is not valid JSON, stops building
            // further rows, but the rest of onCreate still runs.
            try {
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                parametersLayout.removeAllViews();
                String value;
                for (int i = 0; i < paramsList.size(); i++) {
                    ServiceParametersDetails object = paramsList.get(i);
                    // The amount parameter fills the amount field instead of getting a row, and
                    // buildRequestParams reads it back from that field at submit time.
                    if (object.getBackendName().equals("amount")) {
                        amountInput.setText(object.getValue());
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View v = inflater.inflate(R.layout.service_confirm_view, null);
                        TextView tvParameterLabel = (TextView) v.findViewById(R.id.tvParameterLabel);
                        TextView tvParameter = (TextView) v.findViewById(R.id.tvParameter);

                        tvParameterLabel.setText(object.getParamName());

                        // Select values are JSON objects: the row shows their "value", while
                        // buildRequestParams sends their "key".
                        if (object.getField().equals("select")) {
                            JSONObject jsonObject = new JSONObject(object.getValue());
                            value = jsonObject.getString("value");
                            tvParameter.setText(value);
                        } else if (object.getField().equals("hidden")) {
                            value = object.getValue();
                            tvParameter.setText(value);

                            // Hidden parameters still get a row and are still submitted; only the
                            // row is not shown.
                            v.setVisibility(View.GONE);
                        } else {
                            value = object.getValue();
                            tvParameter.setText(value);
                        }
                        parametersLayout.addView(v);
                    }
                }
                // The plan row is for display only, because buildRequestParams does not put planId
                // into the request.
                if (planId != null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View v = inflater.inflate(R.layout.service_confirm_view, null);
                    TextView tvParameterLabel = (TextView) v.findViewById(R.id.tvParameterLabel);
                    TextView tvParameter = (TextView) v.findViewById(R.id.tvParameter);

                    tvParameterLabel.setText(R.string.plan);
                    tvParameter.setText(planId);
                    parametersLayout.addView(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the exact string "1" enables the promo link or amount editing; any other value
            // turns them off.
            if (serviceParameters.getHas_promo().equals("1")) {
                applyPromoText.setVisibility(View.VISIBLE);
            } else {
                applyPromoText.setVisibility(View.GONE);
            }
            if (serviceParameters.getAmount_editable().equals("1")) {
                amountInput.setEnabled(true);
            } else {
                amountInput.setEnabled(false);
            }

            // Each key of the bill JSON becomes a label by splitting on underscores and
            // capitalising each word, so due_date becomes Due Date while the value is shown as is.
            if (intent.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();
                    String bill = intent.getStringExtra("bill");
                    JSONObject jsonObject = new JSONObject(bill);
                    Iterator<String> keys = jsonObject.keys();
                    String label, value;
                    while (keys.hasNext()) {
                        String key = keys.next();
                        value = jsonObject.getString(key);
                        String[] keysArray;
                        if (key.contains("_")) {
                            keysArray = key.split("_");
                        } else {
                            keysArray = new String[]{key};
                        }

                        StringBuilder sb = new StringBuilder();
                        for (String word : keysArray) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            // An empty word, as from a key with a double or leading underscore,
                            // makes substring throw, and the catch then stops adding the remaining
                            // bill rows.
                            sb.append(word.substring(0, 1).toUpperCase());
                            sb.append(word.substring(1));
                        }
                        label = sb.toString();

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View v;

                        // Values longer than 20 characters use bill_details_view; shorter ones use
                        // bill_details_view_1.
                        if (value.length() > 20) {
                            v = inflater.inflate(R.layout.bill_details_view, null);

                        } else {
                            v = inflater.inflate(R.layout.bill_details_view_1, null);
                        }

                        TextView tvKey = (TextView) v.findViewById(R.id.tvKey);
                        TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                        tvKey.setText(label);
                        tvValue.setText(value);
                        billLayout.addView(v);

                        // A bill key labelled amount in any letter case overwrites the amount
                        // taken from the parameters, because this code runs after the parameter
                        // loop.
                        if (label.equalsIgnoreCase("amount")) {
                            amountInput.setText(value);
                        }
                    }
                    // The bill section stays hidden unless at least one row was added before any
                    // exception.
                    if (billLayout.getChildCount() > 0)
                        billDetailsLayout.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        applyPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceConfirm.this, SelectPromocode.class);
                // The promo screen receives the entered amount, operator and service type, and its
                // result comes back here as request 1234.
                FormInputHelper.putTextExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceId);
                startActivityForResult(intent, 1234);
            }
        });

        removePromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear Text Views & Hide layout
                promoIdText.setText("");
                promoCodeText.setText("");
                promoDescriptionText.setText("");
                // With the promo cleared, submitting sends an encrypted empty promocode_id, and
                // the apply link is shown again.
                promoLayout.setVisibility(View.GONE);
                applyPromoText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.setupViews(confirmButton, applyPromoText, removePromoButton);
    }

    @Override
    public void onValue(String value) {
        // This must be stored before the request, because onPaymentOptionsLoaded reads amountValue when
        // the options arrive.
        amountValue = value;
        new ResponseHandler(ServiceConfirm.this, ServiceConfirm.this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), ServiceConfirm.this, true, 13).send();
    }

    /**
     * Of the parameters, only showUPIPayment is read; the wallet option is always shown and wired,
     * and the amount in the dialog comes from amountValue, not enteredAmount.
     */
    @Override
    public void onPaymentOptionsLoaded(Boolean showWalletPayment, Boolean showCardPayment, Boolean showNetBankingPayment, Boolean showUPIPayment, Boolean showUPIIntentPayment, Boolean isCOD, String enteredAmount, String walletName, String walletBalance, String cardNumber, Boolean isAmountExceed, String region_of_application, Boolean bbbEnabled, String bbb_amount) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View paymentMenuView = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView wallet_layout = (RoundRectView) paymentMenuView.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = (RoundRectView) paymentMenuView.findViewById(R.id.upi_layout);
        TextView tvWallet = (TextView) paymentMenuView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = (TextView) paymentMenuView.findViewById(R.id.tvWalletBalance);


        if (showUPIPayment) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }
        final AlertDialog alertDialog = OperatorUtils.createPaymentDialog(
                getResources().getString(R.string.app_name_wallet),
                new Object[]{
                        getResources().getString(R.string.app_name)
                },
                tvWallet,
                tvWalletBalance,
                amountValue,
                alertDialogBuilder,
                paymentMenuView
        );

        // A transparent window background lets the payment menu layout's own shape show instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        wallet_layout.setOnClickListener(new WalletOptionClickListener(this, alertDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new UpiOptionClickListener(this, alertDialog));
    }

    @Override
    public void finishWithResponse(String status) {
        // Returns the given status and the current amount text to the caller and closes the
        // screen. Unlike submitService, the Response extra here is the status it receives.
        Intent i = new Intent(ServiceConfirm.this, Service.class);
        i.putExtra("Response", status);
        FormInputHelper.putTextExtra(amountInput, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Every value is encrypted with AppUtils.encryptAes, while the keys stay plain. On an
     * exception the map built so far is returned, so an invalid select value drops that parameter
     * and every one after it.
     */
    public final HashMap<String, String> buildRequestParams() {
        HashMap<String, String> jsonBody;
        jsonBody = new HashMap<>();
        try {
            jsonBody.put("service_type", AppUtils.encryptAes(serviceId));
            jsonBody.put("operator_id", AppUtils.encryptAes(operatorId));
            jsonBody.put("promocode_id", AppUtils.encryptAes(promoIdText.getText().toString().trim()));
            jsonBody.put("checkToken", AppUtils.encryptAes(checkToken));

            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int j = 0; j < paramsList.size(); j++) {
                ServiceParametersDetails object = paramsList.get(j);

                // The amount comes from the edit field, not the stored parameter value, so changes
                // made on this screen are the ones submitted.
                if (object.getBackendName().equals("amount")) {
                    jsonBody.put(object.getBackendName(), AppUtils.encryptAes(amountInput.getText().toString().trim()));
                } else if (object.getField().equals("select")) {
                    JSONObject jsonObject = new JSONObject(object.getValue());
                    jsonBody.put(object.getBackendName(), AppUtils.encryptAes(jsonObject.getString("key")));
                } else if (object.getField().equals("date")) {
                    // Date values pass through HashUtils.formatDate together with the parameter's
                    // bill_pay value before they are encrypted.
                    String strValue = HashUtils.formatDate(object.getBill_pay(), object.getValue());
                    jsonBody.put(object.getBackendName(), AppUtils.encryptAes(strValue));
                } else {
                    jsonBody.put(object.getBackendName(), AppUtils.encryptAes(object.getValue()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonBody;
    }

    public final void submitService() {
        try {
            HashMap<String, String> jsonBody = buildRequestParams();
            new AuthPostRequest(ServiceConfirm.this, ApiUrls.SUBMIT_SERVICE, jsonBody).send();
            Intent i = new Intent(ServiceConfirm.this, Service.class);
            // The result is set right after send() returns, with RequestTypes.SUCCESS (what Service
            // reads) as the response rather than a server status. The caller also gets the trimmed amount.
            i.putExtra("Response", RequestTypes.SUCCESS.toString());
            i.putExtra("Amount", amountInput.getText().toString().trim());
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes the screen without setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
