/*
 * Checks an email address with the server and, if it is free, asks the server to send an OTP to
 * it, then moves on to the OTP screen. Both requests report to the single onResponse, so the step
 * field is set just before each request to tell the two replies apart. The mobile number and refer
 * code from the previous screen are carried through unchanged to the next one.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class CustomerEmailVerification extends AppCompatActivity implements ResponseListener2 {
    public EditText emailInput;
    public Button sendButton;
    public String mobileNumber = "";

    // Which request the next response belongs to
    public Integer step = 0;
    /**
     * Only these two values are ever assigned to step; while it is still 0, any response is
     * ignored.
     */
    public final Integer otpStep = 3, emailStep = 4;

    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        emailInput = (EditText) findViewById(R.id.txtEmailID);
        sendButton = (Button) findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both fields keep their empty
        // defaults.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

        ViewUtils.applyStyle(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isValid = Boolean.TRUE;
        // An empty field and a malformed address each set an error on the input and block the
        // request; only an address matching the platform email pattern gets through.
        if(ValidationUtils.textEquals(emailInput, "")) {
            isValid = Boolean.FALSE;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            emailInput.requestFocus();
        } else if (!ValidationUtils.textEquals(emailInput, "")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                isValid = Boolean.FALSE;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            }
        }

        if(isValid) {
            HashMap<String, String> data = new HashMap<String, String>();
            ValidationUtils.putText(emailInput, data, "email");

            // Must be set before execute so that the reply is read as the email check.
            step = emailStep;
            new ApiRequest(CustomerEmailVerification.this, this, ApiUrls.CHECK_EMAIL, data, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (step.compareTo(otpStep) == 0) {
                // The OTP reply is either a status code or the OTP itself: "0" to "3" show toasts
                // and stay on this screen, and anything else is taken as the OTP and passed on;
                // for example, a reply of 482913 goes out as the OTP extra.
                if(response.equals("0")) {
                    AppUtils.showToast(CustomerEmailVerification.this, MessageType.ERROR, getResources().getString(R.string.regenerate_otp));
                } else if (response.equals("1")) {
                    AppUtils.showToast(CustomerEmailVerification.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (response.equals("2")) {
                    AppUtils.showToast(CustomerEmailVerification.this, MessageType.WARNING, getResources().getString(R.string.please_enter_email_id));
                } else if (response.equals("3")) {
                    AppUtils.showToast(CustomerEmailVerification.this, MessageType.ERROR, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(CustomerEmailVerification.this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailInput.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                }
            } else if(step.compareTo(emailStep) == 0) {
                // Only AVAILABLE leads on: it switches step to otpStep and sends the OTP request
                // with the same email. A reply other than AVAILABLE or ALREADY_EXISTS leaves the
                // screen unchanged and shows no message.
                if (response.equals(RequestTypes.AVAILABLE.toString())) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    ValidationUtils.putText(emailInput, data, "email");

                    step = otpStep;
                    new ApiRequest(CustomerEmailVerification.this, this, ApiUrls.SEND_EMAIL_OTP, data, this, Boolean.TRUE).execute();
                } else if(response.equals(RequestTypes.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(CustomerEmailVerification.this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }
}
