/*
 * Checks a mobile number before phone verification. onSendClick validates the typed number and
 * posts it to the mobile-check endpoint. onResponse reads the reply: for a registered number it
 * opens VerifyOTP with the number and closes this screen, and an unregistered number gets a
 * warning. The action field marks that the reply belongs to the send request.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class VerifyMobile extends AppCompatActivity implements ResponseListener2 {

    public EditText mobileInput;
    public Button sendButton;
    public Integer action = 0;
    public final Integer actionSend = 2;

    /**
     * Empty input gets the enter-number error; otherwise the text must be exactly 10 characters
     * and pass FormInputHelper.hasText, so "98765" fails with the valid-number error. The request
     * is sent only when both checks pass.
     */
    public void onSendClick(View v) {
        Boolean status = true;
        if (ValidationUtils.textEquals(mobileInput, "")) {
            status = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (! (ValidationUtils.textLength(mobileInput) == 10 && FormInputHelper.hasText(mobileInput))) {
            status = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        }

        if(status) {
            HashMap<String, String> postData = new HashMap<>();
            // The field's text goes into postData under the "mobile" key.
            ValidationUtils.putText(mobileInput, postData, "mobile");
            // Set before executing so onResponse recognises the reply as the answer to this
            // request.
            action = actionSend;
            new ApiRequest(this, this, ApiUrls.CHECK_MOBILE, postData, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (action.compareTo(actionSend) == 0) {
                // The reply is matched against the string form of the RequestTypes values; any
                // other reply is ignored with no feedback.
                if (response.equals(RequestTypes.NOT_REGISTERED.toString())) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                } else if (response.equals(RequestTypes.REGISTERED.toString())) {
                    Intent intent = new Intent(this, VerifyOTP.class);
                    // The trimmed number is passed as the "MobileNumber" extra that VerifyOTP
                    // reads.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so whenever hasText fails, including after the field is
                // cleared, the error appears at once and the field keeps focus.
                if (!FormInputHelper.hasText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });
        ViewUtils.applyStyle(sendButton);
    }
}
