/*
 * Collects a remitter's mobile number, first name, last name and pincode, checks them locally, and
 * posts them to the InstantPay remitter registration endpoint. The reply arrives in onResponse
 * because the activity passes itself as the request's listener. If the server reports the remitter
 * as unverified, the activity opens the verification-code screen for a result. When that screen
 * returns OK, onActivityResult passes OK up to this activity's own caller and closes. If the
 * server reports the remitter as already verified, the activity returns OK at once. Either way,
 * the caller sees registration and verification as a single successful step.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class INSTPayRemitterRegistration extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText mobileNumberInput, firstNameInput, lastNameInput, pincodeInput;
    public Button registerButton;
    /**
     * Request code that tags the verification-code screen, so onActivityResult can tell its result
     * apart; results with any other request code are ignored.
     */
    private final int ACTIVITY_REMITTER_VERIFICATION_CODE = 1234;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, which the verification screen sets once the remitter is
        // verified. Any other result code, such as back pressed, leaves this form open so the user
        // can try again.
        if (requestCode == ACTIVITY_REMITTER_VERIFICATION_CODE && resultCode == -1) {

            Intent intent = new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class);
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error shows
     * at a time. For example, an empty first name and an empty pincode report only the first name.
     */
    public void onRegisterClick(View v) {

        Boolean cancel = false;
        View focusView = null;

        if (FormInputHelper.textEquals(mobileNumberInput, "")) {
            cancel = true;
            AppUtils.showToast(INSTPayRemitterRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.getTextLength(mobileNumberInput) != 10) {
            cancel = true;
            AppUtils.showToast(INSTPayRemitterRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormInputHelper.textEquals(firstNameInput, "")) {
            cancel = true;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            focusView = firstNameInput;
        } else if (FormInputHelper.textEquals(lastNameInput, "")) {
            cancel = true;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            focusView = lastNameInput;
        } else if (FormInputHelper.textEquals(pincodeInput, "")) {
            cancel = true;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pincodeInput;
        } else if (FormInputHelper.getTextLength(pincodeInput) != 6) {
            cancel = true;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pincodeInput;
        }

        if (cancel) {
            // Mobile number errors are shown as a toast without moving focus
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Request keys are mobile_number, name, surname and pincode. The pincode is trimmed
            // and passed through AppUtils.encryptAes directly, while the other three go through
            // FormInputHelper.putEncodedText.
            HashMap<String, String> postData = new HashMap<>();
            FormInputHelper.putEncodedText(mobileNumberInput, postData, "mobile_number");
            FormInputHelper.putEncodedText(firstNameInput, postData, "name");
            FormInputHelper.putEncodedText(lastNameInput, postData, "surname");
            postData.put("pincode", AppUtils.encryptAes(pincodeInput.getText().toString().trim()));

            ApiRequest apiRequest = new ApiRequest(INSTPayRemitterRegistration.this, this, ApiUrls.INSTPAY_REMITTER_REGISTRATION, postData, INSTPayRemitterRegistration.this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {

        // A failed request is ignored. Otherwise the server message is shown as a toast
        // whatever the status.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppUtils.showToast(INSTPayRemitterRegistration.this, MessageType.INFO, message);

                // Only status "1" carries data.remitter. Other statuses stop after the message
                // toast above.
                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject remitter = data.getJSONObject("remitter");

                    String remitterID = remitter.getString("id");
                    String isVerified = remitter.getString("is_verified");

                    // An is_verified of "0" sends the user to OTP entry. "1" returns OK straight
                    // away. Any other value does nothing beyond the toast.
                    if (isVerified.equals("0")) {
                        Intent intent = new Intent(this, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("RemitterID", remitterID);
                        intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                        // The isRegistration flag tells the verification screen to return its
                        // result here, where onActivityResult relays it.
                        intent.putExtra("isRegistration", true);
                        startActivityForResult(intent, ACTIVITY_REMITTER_VERIFICATION_CODE);
                    } else if (isVerified.equals("1")){
                        Intent intent = new Intent(this, INSTPayMobileVerification.class);
                        setResult(-1, intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // When the caller already knows the mobile number, it arrives as the MobileNumber extra
        // and is prefilled.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }
        ViewUtils.setupButtons(registerButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
