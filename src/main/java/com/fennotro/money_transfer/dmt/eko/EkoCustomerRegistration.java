/*
 * Registers a new remitter: collects mobile number, name, birth date and address, submits them,
 * and on success hands off to OTP verification. The mobile number can arrive prefilled in the
 * MobileNumber extra. A successful registration reply opens EkoVerifyOTP with request code 1234;
 * when that returns RESULT_OK this activity also returns RESULT_OK and closes, so the screen that
 * started it can continue. Birth dates are read from the field as dd/MM/yyyy and sent as
 * yyyy-MM-dd.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class EkoCustomerRegistration extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText mobileNumberInput, nameInput, birthDateInput, addressInput;
    public Button registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        birthDateInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.disableButtons(registerButton);

        // Tapping the birth date opens a picker preset to the date already in the field, read as
        // dd/MM/yyyy, or to today when the field is empty.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();

                if (!FormInputHelper.textEquals(birthDateInput, "")) {
                    Date d;
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        String date = birthDateInput.getText().toString().trim();
                        d = simpleDateFormat.parse(date);
                    } catch (ParseException e) {
                        d = FormInputHelper.dateFromParseError(e);
                    }
                    calendar.setTime(d);
                }

                // Calendar months are zero-based, the same convention DatePickerDialog expects, so
                // the values pass through unchanged.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(EkoCustomerRegistration.this, new DobPickerListener(EkoCustomerRegistration.this), year, month, day);
                FormInputHelper.showMaxDatePicker(pickerDialog.getDatePicker(), pickerDialog);
            }
        });
    }

    /**
     * Validates in order mobile present, mobile exactly 10 characters, name, birth date, address;
     * mobile and birth date failures only show a toast, while name and address failures set an
     * inline error and take focus. The request is sent only when every check passes.
     */
    public void onRegisterClick(View view) {
        Boolean flag = false;
        View focusView = null;

        if (FormInputHelper.textEquals(mobileNumberInput, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.getTextLength(mobileNumberInput) != 10) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormInputHelper.textEquals(nameInput, "")) {
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            focusView = nameInput;
        } else if (FormInputHelper.textEquals(birthDateInput, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormInputHelper.textEquals(addressInput, "")) {
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            focusView = addressInput;
        } else {
            flag = true;
        }

        if (focusView != null) {
            focusView.requestFocus();
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putEncodedText(mobileNumberInput, params, "mobile_number");
            FormInputHelper.putEncodedText(nameInput, params, "name");
            FormInputHelper.putEncodedText(addressInput, params, "address");

            // Converts the field's date to the server's format, for example 05/08/1990 becomes
            // 1990-08-05; if parsing fails, date keeps its empty default and that is what is
            // encrypted and sent as dob.
            Date d;
            String date = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String dob = birthDateInput.getText().toString().trim();
                d = sdf.parse(dob);
                date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (Exception e) {
                // No action is required if any exception (ParseException) is thrown.
            }
            params.put("dob", AppUtils.encryptAes(date));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_CUSTOMER_REGISTRATION, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "1" means registration was accepted and an OTP is pending, so the OTP
                // reference and the trimmed mobile go to EkoVerifyOTP; status "2" is only shown as
                // information, and any other status or an unparsable reply shows nothing.
                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otpRefId = data.getString("otp_ref_id");

                    AppUtils.showToast(EkoCustomerRegistration.this, MessageType.SUCCESS, message);
                    Intent intent = new Intent(EkoCustomerRegistration.this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("otp_ref_id", otpRefId);
                    startActivityForResult(intent, 1234);
                } else if (status.equals("2")) {
                    AppUtils.showToast(EkoCustomerRegistration.this, MessageType.INFO, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the OTP screen started with request code 1234 completes
        // registration; any other result leaves this form open.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(EkoCustomerRegistration.this, EkoMobileVerification.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
