/*
 * Sets a new password for the mobile number passed in by the launching screen. onSetPasswordClick
 * validates the two password fields, then sends the encrypted number and password to the
 * set-password endpoint with this activity as listener. onResponse closes the screen on success or
 * shows an error.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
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
import app.network.ResponseListener2;
import app.network.ViewUtils;
import helpers.TextHelper;

public class ForgotPassword extends AppCompatActivity implements ResponseListener2 {
    public EditText newPasswordField, confirmPasswordField;
    public Button setPasswordButton;

    /**
     * Filled only from a MobileNumber extra in onCreate. Without that extra it keeps its empty
     * default when the request is built.
     */
    public String mobileNumber = "";

    public void onSetPasswordClick(View view) {
        Boolean isValidate = true;

        // The checks run in order and stop at the first failure, so only one problem is reported:
        // empty new password, empty confirmation, mismatch, then length. For example, "abc" typed
        // in both fields passes the match check and then fails because its length of 3 is under 8.
        if(TextHelper.textEquals(newPasswordField, "")) {
            isValidate = false;
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
        } else if (TextHelper.textEquals(confirmPasswordField, "")) {
            isValidate = false;
            confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordField.requestFocus();
        } else if (!(FormInputHelper.getTrimmedText(newPasswordField).equals(confirmPasswordField.getText().toString().trim()))) {
            isValidate = false;
            AppUtils.showToast(ForgotPassword.this, MessageType.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if(TextHelper.getTextLength(newPasswordField) < 8) {
            isValidate = false;
            newPasswordField.setError(getResources().getString(R.string.new_password_validation));
            newPasswordField.requestFocus();
        }

        if(isValidate) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            // Both values are encrypted with AppUtils.encryptAes before going into the request,
            // and the password is trimmed as in the match check.
            data.put("new_password", AppUtils.encryptAes(newPasswordField.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(ForgotPassword.this, ForgotPassword.this, ApiUrls.SET_PASSWORD, data, ForgotPassword.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if(!isError) {
            // Only the replies "1" and "2" are acted on. Any other reply, or an error, leaves the
            // form open with no message.
            if(result.equals("1")) {
                AppUtils.showToast(ForgotPassword.this, MessageType.SUCCESS, getResources().getString(R.string.password_set_successfully));
                finish();
            } else if(result.equals("2")) {
                AppUtils.showToast(ForgotPassword.this, MessageType.ERROR, getResources().getString(R.string.unable_to_set_password));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);
        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyFont(setPasswordButton);
    }
}
