/*
 * Shows a saved beneficiary passed in by the launching screen, asks for the remitter's birth date,
 * address and pincode, and sends them with the beneficiary's bank details to the Teldevik
 * beneficiary verification endpoint. onCreate fills the details from the intent extras and wires a
 * date picker to the birth date field; onVerifyClick validates and fires the ApiRequest;
 * onResponse handles the reply. On success a blocking dialog shows the account holder name
 * returned by the server, and its OK button returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import listeners.BeneficiaryDateListener;
import app.network.NetworkUtils;

public class TeldevikVerifyBeneficiary extends AppCompatActivity implements ResponseListener2 {

    /**
     * Wraps the remitter mobile field; it is hidden in onCreate, yet the mobile field inside it is
     * still filled and submitted.
     */
    public TextInputLayout mobileLayout;
    public TextInputEditText mobileField, beneficiaryNameField, accountNumberField, ifscField, birthDateField, addressField, pincodeField, bankField;
    public Button verifyButton;

    /**
     * Deserialized from the Beneficiary extra; stays null when the extras are absent, which blocks
     * verification in onVerifyClick.
     */
    public TeldevikBeneficiary beneficiary;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Ignores replies flagged as errors, and any exception while parsing or building the dialog is
     * only logged. With status "1" the "name" field must also be present; if it is not, the
     * exception skips the dialog entirely.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");
                if (status.equals("1")) {
                    String accountHolderName = object.getString("name");

                    // The dialog cannot be dismissed by back or outside taps, so its OK button is
                    // the only way out of it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View dialogLayout = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog_1, null);
                    TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
                    TextView tvAccountHolderName = dialogLayout.findViewById(R.id.tvAccountHolderName);
                    TextView tvBank = dialogLayout.findViewById(R.id.tvBank);
                    TextView tvIFSCCode = dialogLayout.findViewById(R.id.tvIFSCCode);
                    TextView tvAccountNumber = dialogLayout.findViewById(R.id.tvAccountNumber);
                    Button btnOK = dialogLayout.findViewById(R.id.btnOK);
                    tvAccountHolderName.setText(accountHolderName);
                    tvMessage.setText(message);
                    // Bank, IFSC and account number come from the on-screen fields set in
                    // onCreate, not from the server reply.
                    tvBank.setText(bankField.getText().toString().trim());
                    tvIFSCCode.setText(ifscField.getText().toString().trim());
                    tvAccountNumber.setText(accountNumberField.getText().toString().trim());
                    builder.setView(dialogLayout);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Dismisses first, then passes RESULT_OK back with an intent that only carries
                    // the result, and finishes; the class named in the intent is not started here.
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent intent = new Intent(TeldevikVerifyBeneficiary.this, TeldevikBeneficiaries.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    ViewUtils.setupButton(btnOK);
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops at the first failed check, so one error shows per click: a missing beneficiary or
     * birth date as a toast, address and pincode inline with focus moved. The beneficiary check
     * comes first because the request reads its fields, and the pincode must be exactly 6
     * characters, e.g. 56001 is rejected.
     */
    public void onVerifyClick(View v) {
        Boolean result;
        String DOB = "";
        if (beneficiary == null) {
            result = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormInputHelper.textEquals(birthDateField, "")) {
            result = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormInputHelper.textEquals(addressField, "")) {
            result = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormInputHelper.textEquals(pincodeField, "")) {
            result = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (FormInputHelper.getTextLength(pincodeField) != 6) {
            result = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        } else {
            result = true;
        }

        // Beneficiary values are encrypted here from the deserialized object, while field text
        // goes through putEncodedText; the device IP from NetworkUtils is sent as well.
        if (result) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putEncodedText(mobileField, params, "mobile_number");
            params.put("account_number", AppUtils.encryptAes(beneficiary.getAccno()));
            params.put("bank_id", AppUtils.encryptAes(beneficiary.getBankid()));
            params.put("bene_name", AppUtils.encryptAes(beneficiary.getName()));
            FormInputHelper.putEncodedText(pincodeField, params, "pincode");
            FormInputHelper.putEncodedText(addressField, params, "address");
            // Convert the entered birth date to the yyyy-MM-dd format sent to the server
            try {
                // Same lenient conversion as on input, e.g. 05/03/1990 becomes 1990-03-05; on any
                // failure DOB stays empty and is sent that way.
                Date DOBDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                DOB = new SimpleDateFormat("yyyy-MM-dd").format(DOBDate);
            } catch (Exception ignored) { }
            params.put("dob", AppUtils.encryptAes(DOB));
            params.put("bene_id", AppUtils.encryptAes(beneficiary.getBene_id()));
            params.put("ifsc", AppUtils.encryptAes(beneficiary.getIfsc()));
            params.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(this)));
            // The reply comes back to this activity's onResponse.
            new ApiRequest(this, this, ApiUrls.TELDEVIK_VERIFY_BENEFICIARY, params, this, true).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_verify_beneficiary);

        getSupportActionBar().setTitle(R.string.verify_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileLayout = findViewById(R.id.txtILRemitterMobile);
        mobileField = findViewById(R.id.txtRemitterMobile);
        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        bankField = findViewById(R.id.txtBeneficiaryBank);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscField = findViewById(R.id.txtIFSCCode);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        pincodeField = findViewById(R.id.txtPincode);
        verifyButton = findViewById(R.id.btnVerify);

        Intent intent = getIntent();
        // Both extras are required; otherwise nothing is filled and beneficiary stays null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String number = intent.getStringExtra("MobileNumber");
            mobileField.setText(number);

            // The cast assumes the extra was stored as a TeldevikBeneficiary; its name, bank name,
            // account number and IFSC are copied into the fields for display and for the success
            // dialog.
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameField.setText(beneficiary.getName());
            bankField.setText(beneficiary.getBankname());
            accountNumberField.setText(beneficiary.getAccno());
            ifscField.setText(beneficiary.getIfsc());

        }

        // Hidden whether or not extras arrived, so the number is only ever set from the intent.
        mobileLayout.setVisibility(View.GONE);

        // Opens a date picker seeded from the current birth date text, or today if empty;
        // unparsable text falls back to the date FormInputHelper derives from the ParseException.
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mYear, mMonth, mDay;

                final Calendar c = Calendar.getInstance();
                if (!FormInputHelper.textEquals(birthDateField, "")) {
                    Date DOBDate;
                    try {
                        DOBDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        DOBDate = FormInputHelper.dateFromParseError(e);
                    }
                    c.setTime(DOBDate);
                }
                // Zero-based month as DatePickerDialog expects: 20/01/1985 gives year 1985, month
                // 0, day 20.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(TeldevikVerifyBeneficiary.this, new BeneficiaryDateListener(TeldevikVerifyBeneficiary.this), mYear, mMonth, mDay);
                // The picked date is routed to a BeneficiaryDateListener built on this activity.
                FormInputHelper.showMaxDatePicker(dpd.getDatePicker(), dpd);
            }
        });

        ViewUtils.setupButton(verifyButton);
    }

    /**
     * The up arrow behaves like back, then the superclass result is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
