/*
 * Collects a sender's mobile number and name, sends them to the sender registration endpoint and,
 * on a success status, moves on to OTP entry. onCreate prefills the number from the opening
 * screen. onRegisterClick validates the form and starts an ApiRequest with this activity as its
 * ResponseListener2, so the reply arrives in onResponse. The next screen gets the number and name
 * as the inputs hold them when the reply arrives, so edits made while the request is running are
 * what it receives.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

/**
 * Registers a new DMT sender. DMTMobileVerification opens it with the unknown sender's
 * "MobileNumber"; the form is the same mobile number and name form as Netlink's sender
 * registration. On success the server sends an OTP, and DMTVerificationCode continues with the
 * mobile number, the registration's reference number and the sender name.
 */
public class DMTSenderRegistration extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText mobileNumberInput, nameInput;
    public Button registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            // Only a prefill: the field stays editable, and the value sent is whatever it holds
            // when Register is tapped.
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyStyle(registerButton);
    }

    public void onRegisterClick(View view) {
        // The blank check comes first so an empty number gets its own message; after that the
        // number must be exactly 10 characters and a name is required.
        if (FormInputHelper.textEquals(mobileNumberInput, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.getTextLength(mobileNumberInput) != 10) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormInputHelper.textEquals(nameInput, "")) {
            // Name errors show on the field itself and take focus; number errors use toasts
            // instead.
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            nameInput.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The number goes in under "mobile_number" through FormInputHelper. The name is
            // trimmed and passed through AppUtils.encryptAes under "name".
            FormInputHelper.putEncodedText(mobileNumberInput, params, "mobile_number");
            params.put("name", AppUtils.encryptAes(nameInput.getText().toString().trim()));
            // This activity is both the context and the listener, so the reply comes back to
            // onResponse below.
            new ApiRequest(this, this, ApiUrls.DMT_SENDER_REGISTRATION, params, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true this method does nothing.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Any other status shows the server's message and keeps the form open for another
                // try.
                if (status.equals(RequestTypes.REGISTRATION_SUCCESS.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    Intent intent = new Intent(this, DMTVerificationCode.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    // A success reply without reference_number throws here, before startActivity.
                    // The catch below then leaves the user on this screen after the success toast.
                    intent.putExtra("ReferenceNumber", jsonObject.getString("reference_number"));
                    intent.putExtra("SenderName", nameInput.getText().toString().trim());
                    startActivity(intent);
                    // Finishing removes the completed form, so Back from OTP entry does not return
                    // to it.
                    finish();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                // Malformed JSON, or a missing status or message field, is only logged, and the
                // screen stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
