/*
 * Collects a remitter's details on a form, checks them, and submits them with an OTP to the
 * Teldevik remitter registration endpoint. onCreate binds the views, pre-fills the mobile number,
 * keeps the state response passed in the launching intent, and wires a date picker to the birth
 * date field. onRegisterClick validates the fields in a fixed order and, if all pass, builds
 * AES-encrypted parameters and fires an ApiRequest whose reply arrives in onResponse. A success
 * status returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import listeners.RemitterDateListener;

public class TeldevikRemitterRegistration extends AppCompatActivity implements ResponseListener2 {

    /**
     * Bound to layout views in onCreate, which must have run before any click handler reads them.
     */
    public TextInputEditText mobileNumberField, firstNameField, lastNameField, addressField, pincodeField, birthDateField, otpField;
    public Button registerButton;

    /**
     * Value received as the stateresp intent extra and sent back, encrypted, under the same key on
     * registration; it stays null if the extra was absent.
     */
    public String stateResponse;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Checks fields top to bottom and stops at the first failure, so only one error is shown per
     * click: mobile and birth date problems appear as toasts, the rest as an inline error with
     * focus moved to that field. Lengths are exact, e.g. a 9-digit mobile or a 5-digit pincode is
     * rejected.
     */
    public void onRegisterClick(View v) {
        String DOB = "";
        boolean result;
        if (FormInputHelper.textEquals(mobileNumberField, "")) {
            result = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.getTextLength(mobileNumberField) != 10) {
            result = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormInputHelper.textEquals(firstNameField, "")) {
            result = false;
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            firstNameField.requestFocus();
        } else if (FormInputHelper.textEquals(lastNameField, "")) {
            result = false;
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            lastNameField.requestFocus();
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
        } else if (FormInputHelper.textEquals(birthDateField, "")) {
            result = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormInputHelper.textEquals(otpField, "")) {
            result = false;
            otpField.setError(getResources().getString(R.string.please_enter_otp));
            otpField.requestFocus();
        } else if (FormInputHelper.getTextLength(otpField) != 6) {
            result = false;
            otpField.setError(getResources().getString(R.string.please_enter_valid_otp));
            otpField.requestFocus();
        } else {
            result = true;
        }

        // Each text field goes through putEncodedText under its server key, while stateresp and
        // dob are encrypted here directly because they do not come straight from a field.
        if (result) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putEncodedText(mobileNumberField, params, "mobile_number");
            FormInputHelper.putEncodedText(firstNameField, params, "first_name");
            FormInputHelper.putEncodedText(lastNameField, params, "last_name");
            FormInputHelper.putEncodedText(addressField, params, "address");
            FormInputHelper.putEncodedText(otpField, params, "otp");
            FormInputHelper.putEncodedText(pincodeField, params, "pincode");
            params.put("stateresp", AppUtils.encryptAes(stateResponse));
            // Convert the entered birth date to the yyyy-MM-dd format sent to the server
            try {
                // Parsing is lenient by default, so 05/03/1990 becomes 1990-03-05 but 31/02/1990
                // rolls over to 1990-03-03; any failure is swallowed, DOB stays empty, and the
                // empty value is still sent.
                Date DOBDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                DOB = new SimpleDateFormat("yyyy-MM-dd").format(DOBDate);
            } catch (Exception ignored) { }
            params.put("dob", AppUtils.encryptAes(DOB));
            // This activity implements ResponseListener2, and the server reply is handled in its
            // onResponse.
            new ApiRequest(this, this, ApiUrls.TELDEVIK_REMITTER_REGISTRATION, params, this, true).execute();
        }
    }

    /**
     * Ignores replies flagged as errors. A status of "1" shows the server message as a success
     * toast, hands RESULT_OK back to the caller and finishes; any other status shows the message
     * as an error. A reply missing status or message throws JSONException, which is only logged,
     * so the user sees nothing.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                String message = object.getString("message");
                if (status.equals("1")) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    // The intent only carries the result back; the activity class named in it is
                    // not started here.
                    Intent intent = new Intent(this, TeldevikMobileVerification.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        addressField = findViewById(R.id.txtAddress);
        pincodeField = findViewById(R.id.txtPincode);
        birthDateField = findViewById(R.id.txtBirthDate);
        otpField = findViewById(R.id.txtOTP);
        registerButton = findViewById(R.id.btnRegister);

        // Both extras must be present; with either missing, the mobile field stays blank and
        // stateResponse stays null.
        Intent intent = getIntent();
        if (intent.hasExtra("stateresp") && intent.hasExtra("mobile")) {
            stateResponse = intent.getStringExtra("stateresp");
            mobileNumberField.setText(intent.getStringExtra("mobile"));
        }

        ViewUtils.setupButton(registerButton);

        // Opens a date picker seeded from the current birth date text, or from today when the
        // field is empty.
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mYear, mMonth, mDay;

                final Calendar c = Calendar.getInstance();
                if (!FormInputHelper.textEquals(birthDateField, "")) {
                    Date DOBDate;
                    try {
                        // A ParseException is turned into a fallback date by the helper rather
                        // than aborting the click.
                        DOBDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        DOBDate = FormInputHelper.dateFromParseError(e);
                    }
                    c.setTime(DOBDate);
                }
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so 15/08/1990 opens
                // the picker at year 1990, month 7, day 15.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(TeldevikRemitterRegistration.this, new RemitterDateListener(TeldevikRemitterRegistration.this), mYear, mMonth, mDay);
                // The selection is routed to a RemitterDateListener built on this activity rather
                // than handled inline.
                FormInputHelper.showMaxDatePicker(dpd.getDatePicker(), dpd);
            }
        });
    }

    /**
     * Treats the action bar's up arrow like the back button, then still returns the superclass
     * result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
