/*
 * Checks an email address and then asks the server to send an OTP to it, chaining two requests.
 * Tapping send validates the input and calls CHECK_EMAIL tagged with requestSend. An AVAILABLE
 * reply triggers SEND_EMAIL_OTP tagged with requestCheck. That reply is either one of four status
 * codes shown as a toast, or a value that is passed to VerifyEmailOTP along with the mobile number
 * and email, after which this screen closes.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.ValidationUtils;

public class EmailVerification extends AppCompatActivity implements ResponseListener2 {

    public EditText emailInput;
    public Button sendButton;

    /**
     * Optional intent extra that is only passed on to VerifyEmailOTP; it stays empty when not
     * supplied.
     */
    public String MobileNumber = "";
    // Tells which request the next server response belongs to
    public Integer currentRequest = 0;
    /**
     * requestSend tags the CHECK_EMAIL reply and requestCheck tags the SEND_EMAIL_OTP reply; the
     * values only need to differ.
     */
    public final Integer requestCheck = 3, requestSend = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        emailInput = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber"))
            MobileNumber = intent.getStringExtra("MobileNumber");

        ViewUtils.applyStyle(sendButton);
    }

    public void onSendClick(View view) {
        Boolean valid = Boolean.TRUE;

        if (ValidationUtils.textEquals(emailInput, "")) {
            valid = Boolean.FALSE;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            emailInput.requestFocus();
        } else if (!ValidationUtils.textEquals(emailInput, "")) {
            // The trimmed text must match Android's Patterns.EMAIL_ADDRESS before any request is
            // sent.
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                valid = Boolean.FALSE;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            }
        }

        if (valid) {
            HashMap<String, String> map = new HashMap<>();
            ValidationUtils.putEncodedText(emailInput, map, "email");

            // Routes the CHECK_EMAIL reply to the requestSend branch below.
            currentRequest = requestSend;
            new ApiRequest(EmailVerification.this, EmailVerification.this, ApiUrls.CHECK_EMAIL, map, EmailVerification.this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            if(currentRequest.compareTo(requestCheck) == 0){
                // Replies "0" to "3" are status codes that keep the user on this screen with a
                // toast.
                if(response.equals("0")){
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.regenerate_otp));
                } else if(response.equals("1")){
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
                } else if(response.equals("2")){
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_email_id));
                } else if(response.equals("3")){
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(this, VerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", this.MobileNumber);
                    intent.putExtra("EmailID", emailInput.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    startActivity(intent);
                    finish();
                }
            } else if(currentRequest.compareTo(requestSend) == 0){
                // Only AVAILABLE moves on to sending the OTP; the same trimmed, encoded email is
                // sent again.
                if(response.equals(RequestTypes.AVAILABLE.toString())){
                    HashMap<String, String> map = new HashMap<>();
                    ValidationUtils.putEncodedText(emailInput, map, "email");

                    currentRequest = requestCheck;
                    new ApiRequest(EmailVerification.this, EmailVerification.this, ApiUrls.SEND_EMAIL_OTP, map, EmailVerification.this, Boolean.TRUE).execute();
                } else if (response.equals(RequestTypes.ALREADY_EXISTS.toString())){
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }
}
