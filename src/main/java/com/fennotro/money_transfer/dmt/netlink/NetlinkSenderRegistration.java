/*
 * Registers a sender with a name and a ten-digit mobile number, which may be prefilled from the
 * MobileNumber extra. onRegisterClick validates the form and sends both values, encrypted, to the
 * sender registration URL, and the reply arrives in onResponse. A status of "1" shows the server
 * message and finishes with RESULT_OK so the calling screen can go on; any other status shows the
 * message and keeps the form open.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiCall;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ViewUtils;
import androidx.appcompat.app.AppCompatActivity;

public class NetlinkSenderRegistration extends AppCompatActivity implements ApiResponseListener {

    public TextInputEditText mobileNumberInput, nameInput;
    public Button registerButton;

    public void onRegisterClick(View view) {
        // cancel becomes true only when every check passes, and only then is the request sent;
        // each failure shows just its own message.
        Boolean cancel = false;
        if (FormInputHelper.textEquals(mobileNumberInput, "")) {
            cancel = false;
            AppUtils.showToast(NetlinkSenderRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            // The length must be exactly 10, so a nine-digit or eleven-digit number gets the
            // invalid-number toast.
            if(FormInputHelper.getTextLength(mobileNumberInput) == 10){
                if (FormInputHelper.textEquals(nameInput, "")) {
                    cancel = false;
                    nameInput.setError(getResources().getString(R.string.please_enter_name));
                    nameInput.requestFocus();
                } else {
                    cancel = true;
                }
            } else {
                cancel = false;
                AppUtils.showToast(NetlinkSenderRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (cancel) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // Both values are encrypted before sending; the name is trimmed first.
            FormInputHelper.putEncodedText(mobileNumberInput, hashMap, "mobile_number");
            hashMap.put("name", AppUtils.encryptAes(nameInput.getText().toString().trim()));

            ApiCall apiCall = new ApiCall(NetlinkSenderRegistration.this, NetlinkSenderRegistration.this, ApiUrls.SENDER_REGISTRATION_URL, hashMap, this, true);
            apiCall.execute();
        }
    }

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
        // Prefills the number only; the user can still edit it before registering.
        if(intent.hasExtra("MobileNumber")){
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyStyle(registerButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Replies flagged as errors are dropped without any message.
        if(!error) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                final String status = jsonObj.getString("status");
                final String message = jsonObj.getString("message");

                // Success is the literal status "1"; anything else is shown as a failure.
                if (status.equals("1")) {
                    AppUtils.showToast(NetlinkSenderRegistration.this, MessageType.SUCCESS, message);

                    Intent in = new Intent(NetlinkSenderRegistration.this, NetlinkMobileVerification.class);
                    // The result intent carries no extras, so the caller learns only that
                    // registration succeeded.
                    setResult(RESULT_OK, in);
                    finish();

                } else {
                    AppUtils.showToast(NetlinkSenderRegistration.this, MessageType.FAILURE, message);
                }
            } catch (Exception e) {
                // A reply that cannot be parsed is only logged, and the user sees nothing.
                e.printStackTrace();
            }
        }
    }
}
