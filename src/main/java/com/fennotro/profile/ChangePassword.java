/*
 * Collects the current, new and confirmation passwords, validates them locally and submits the
 * change through an ApiRequest whose reply comes back to onResponse. onChangePasswordClick runs
 * its checks in a fixed order and reports only the first failure, either as a field error with
 * focus or as a toast. When all checks pass, the old password goes in through
 * FormInputHelper.putEncodedText and the trimmed new one through AppUtils.encryptAes. A successful
 * reply finishes the screen and then calls AppUtils.logout.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import androidx.appcompat.app.AppCompatActivity;

public class ChangePassword extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText existingPasswordField, newPasswordField, confirmPasswordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        existingPasswordField = findViewById(R.id.txtExistingPassword);
        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);

        Button btnChangePassword = findViewById(R.id.btnChangePassword);
        ViewUtils.setupButtons(btnChangePassword);
    }

    public void onChangePasswordClick(View view) {
        // Order: existing, new and confirm are each compared against ""; then new against the
        // trimmed confirm; then new against the trimmed existing; last the length of new from
        // getTextLength. A new password whose length is 7 fails the last check, and one of 8
        // passes.
        Boolean ok = true;

        if (com.fennotro.FormInputHelper.textEquals(existingPasswordField, "")){
            ok = false;
            existingPasswordField.setError(getResources().getString(R.string.please_enter_existing_password));
            existingPasswordField.requestFocus();
        } else if (com.fennotro.FormInputHelper.textEquals(newPasswordField, "")){
            ok = false;
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
        } else if (com.fennotro.FormInputHelper.textEquals(confirmPasswordField, "")){
            ok = false;
            confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordField.requestFocus();
        } else {
            if (!com.fennotro.FormInputHelper.getTrimmedText(newPasswordField).equals(confirmPasswordField.getText().toString().trim())) {
                ok = false;
                // Mismatch and reuse failures use a toast instead of a field error, so no field
                // receives focus.
                AppUtils.showToast(ChangePassword.this, MessageType.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
            } else {
                if (com.fennotro.FormInputHelper.getTrimmedText(newPasswordField).equals(existingPasswordField.getText().toString().trim())) {
                    ok = false;
                    AppUtils.showToast(ChangePassword.this, MessageType.ERROR, getResources().getString(R.string.same_password));
                } else {
                    if (com.fennotro.FormInputHelper.getTextLength(newPasswordField) < 8) {
                        ok = false;
                        newPasswordField.setError(getResources().getString(R.string.new_password_validation));
                        newPasswordField.requestFocus();
                    }
                }
            }
        }

        if (ok){
            HashMap<String, String> params = new HashMap<>();

            com.fennotro.FormInputHelper.putEncodedText(existingPasswordField, params, "old_password");
            // The same trimmed value that passed the checks above is encrypted and sent as
            // "new_password".
            params.put("new_password", AppUtils.encryptAes(newPasswordField.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(ChangePassword.this, ChangePassword.this, ApiUrls.CHANGE_PASSWORD, params, ChangePassword.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Only the four listed codes give feedback; isError replies and other codes are ignored
        // and the form stays open for another try.
        if (!isError) {
            if (result.equals(RequestTypes.INVALID_OLD_PASSWORD.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.WARNING, getResources().getString(R.string.invalid_old_password));
            } else if (result.equals(RequestTypes.PASSWORD_CHANGED.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.SUCCESS, getResources().getString(R.string.password_changed_successfully));
                // finish() runs before AppUtils.logout, which still receives this activity as its
                // context.
                finish();
                AppUtils.logout(ChangePassword.this);
            } else if (result.equals(RequestTypes.CUSTOMER_NOT_FOUND.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.WARNING, getResources().getString(R.string.customer_not_found));
            } else if (result.equals(RequestTypes.PASSWORD_CHANGE_FAILED.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.ERROR, getResources().getString(R.string.unable_to_change_password));
            }
        }
    }
}
