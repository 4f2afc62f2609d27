/*
 * Validates an existing and a new PIN, posts both to the change-PIN endpoint and reacts to the
 * server's reply. onChangePINClick reports only the first failing check, on the field concerned.
 * When every check passes it builds the parameter map and runs an ApiRequest with this activity as
 * listener. onResponse maps the returned code to a toast and finishes only on success.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import androidx.appcompat.app.AppCompatActivity;

public class ChangePIN extends AppCompatActivity implements ResponseListener2 {

    public EditText existingPinField, newPinField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_p_i_n);

        existingPinField = findViewById(R.id.txtExistingPIN);
        newPinField = findViewById(R.id.txtNewPIN);

        Button btnChangePIN = findViewById(R.id.btnChangePIN);
        ViewUtils.setupButtons(btnChangePIN);
    }

    public void onChangePINClick(View view) {
        // Checks run in order and stop at the first failure: existing PIN against "", new PIN
        // against "", then the two against each other. The new value is trimmed before that
        // comparison, so "1234 " is compared as "1234".
        Boolean ok = true;

        if (ValidationUtils.textMatches(existingPinField, "")){
            ok = false;
            existingPinField.setError(getResources().getString(R.string.please_enter_existing_PIN));
            existingPinField.requestFocus();
        } else if (ValidationUtils.textMatches(newPinField, "")){
            ok = false;
            newPinField.setError(getResources().getString(R.string.please_enter_new_PIN));
            newPinField.requestFocus();
        } else {
            if (com.fennotro.FormInputHelper.getInputText(existingPinField).equals(newPinField.getText().toString().trim())) {
                ok = false;
                newPinField.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
                newPinField.requestFocus();
            }
        }

        if (ok){
            HashMap<String, String> params = new HashMap<>();

            // The old PIN goes in through ValidationUtils.putEncodedValue under "old_pin", while
            // the new one is trimmed and passed through AppUtils.encryptAes under "new_pin".
            ValidationUtils.putEncodedValue(existingPinField, params, "old_pin");
            params.put("new_pin", AppUtils.encryptAes(newPinField.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(ChangePIN.this, ChangePIN.this, ApiUrls.CHANGE_PIN, params, ChangePIN.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // Replies with isError set, and codes other than the three listed, give no feedback here.
        // Only PIN_CHANGED closes the screen, so after a failure or invalid-old-PIN warning the
        // user can correct the fields and retry.
        if (!isError) {
            if (result.equals(RequestTypes.PIN_CHANGED.toString())) {
                AppUtils.showToast(ChangePIN.this, MessageType.SUCCESS, getResources().getString(R.string.PIN_changed_successfully));
                finish();
            } else if (result.equals(RequestTypes.PIN_CHANGE_FAILED.toString())) {
                AppUtils.showToast(ChangePIN.this, MessageType.ERROR, getResources().getString(R.string.failed_to_change_security_access_pin));
            } else if (result.equals(RequestTypes.INVALID_OLD_PIN.toString())) {
                AppUtils.showToast(ChangePIN.this, MessageType.WARNING, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
