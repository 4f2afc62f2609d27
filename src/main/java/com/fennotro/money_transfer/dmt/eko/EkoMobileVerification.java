/*
 * Asks for the customer's mobile number through an in-app keyboard and asks the server for that
 * customer's state. The keyboard writes into the field through an InputConnection and calls
 * onResult on submit, which validates the number and sends the customer info request. Depending on
 * the reply's status the customer goes to the recipients screen with their limits, to
 * registration, or to OTP verification. Registration and OTP screens are started with request code
 * 1234, and a RESULT_OK from either resends the same request so the new status decides the next
 * step.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;

public class EkoMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Input comes from the in-app keyboard, so touches on the field are consumed
        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);
        mobileNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each change that leaves the field failing hasText sets
                // the error again and pulls focus back to the field.
                if (!FormInputHelper.hasText(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The connection is created from the field itself, so key presses on the in-app keyboard
        // edit this field's text.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        // Pressing submit on the keyboard calls onResult.
        keyboard.setSubmitListener(this);
    }

    @Override
    public void onResult(Boolean validated) {
        Boolean flag = false;
        if (FormInputHelper.textEquals(mobileNumberInput, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if ((FormInputHelper.getTextLength(mobileNumberInput) != 10) || !FormInputHelper.hasText(mobileNumberInput)) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            flag = true;
        }
        if (flag) {
            sendVerificationRequest();
        }
    }

    /**
     * Shared by onResult and onActivityResult, so the same number is checked again after
     * registration or OTP verification.
     */
    public final void sendVerificationRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_CUSTOMER_INFO, params, this, true);
        apiRequest.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status "2" means the customer is registered: mobile, used, total and available
                // limits and name are passed to EkoRecipients and this screen closes.
                if (status.equals("2")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String mobile = data.getString("mobile");
                    String used_limit = data.getString("used_limit");
                    String total_limit = data.getString("total_limit");
                    String available_limit = data.getString("available_limit");
                    String name = data.getString("name");

                    Intent intent = new Intent(EkoMobileVerification.this, EkoRecipients.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("used_limit", used_limit);
                    intent.putExtra("total_limit", total_limit);
                    intent.putExtra("available_limit", available_limit);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    finish();
                } else if (status.equals("1")) {
                    AppUtils.showToast(EkoMobileVerification.this, MessageType.ERROR, message);
                    Intent intent = new Intent(EkoMobileVerification.this, EkoCustomerRegistration.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else if (status.equals("3")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otpRefId = data.getString("otp_ref_id");
                    AppUtils.showToast(EkoMobileVerification.this, MessageType.INFO, message);

                    Intent intent = new Intent(EkoMobileVerification.this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("isMobileVerification", true);
                    intent.putExtra("otp_ref_id", otpRefId);
                    startActivityForResult(intent, 1234);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from either the registration or the OTP screen rechecks the number; other
        // results leave this screen as it is.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                sendVerificationRequest();
            }
        }
    }
}
