/*
 * Fills a registration form from the user's profile. Depending on a registration status, it then
 * offers to register or to update the profile, or shows a note or the PSA id. onCreate hides all
 * the optional views and starts two loads: a g8_2 request and a ProfileFetcher. The profile
 * arrives in onProfileLoaded and the status in updateStatus, and the code copes with either order.
 * updateStatus stores its arguments so onProfileLoaded can replay it once the fields are filled,
 * because the status check validates those fields. onRegisterClick sends the registration request,
 * whose reply goes to onResponse. The update button opens the profile screen, and both loads
 * repeat when it returns RESULT_OK.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.ProfileNew;

import java.util.HashMap;

import org.json.JSONObject;

import app.listeners.ProfileListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.profile.ProfileFetcher;

public class UTIRegistration extends AppCompatActivity implements MoneyTransferListener, ProfileListener, ResponseListener2 {

    public TextInputLayout nameLayout, businessNameLayout, mobileLayout, emailLayout, addressLayout, pincodeLayout, aadhaarLayout, panLayout, psaIdLayout;
    public TextInputEditText nameInput, businessNameInput, mobileInput, emailInput, addressInput, pinCodeInput, aadhaarInput, panInput, psaIdInput;
    public LinearLayout updateProfileLayout;
    public Button registerButton, updateProfileButton;
    public TextView noteView;
    /**
     * The last arguments passed to updateStatus, kept so onProfileLoaded can run it again. A null
     * lastStatus means no status has been handled yet.
     */
    private String lastStatus, lastEkycId, lastTransactionIdEkyc, lastAadhar;

    @Override
    public void onResponse(String response, boolean isError) {
        // Only the registration reply comes through here. An error reply shows no message from
        // this method.
        if(!isError) {
            try{
                JSONObject mainObj = new JSONObject(response);
                String status = mainObj.getString("status");
                String message = mainObj.getString("message");

                // Success is signalled by a status equal to RequestTypes.CANCEL_ORDER. On success
                // the screen closes without setting a result.
                if(status.equals(RequestTypes.CANCEL_ORDER.toString())){
                    AppUtils.showToast(UTIRegistration.this, MessageType.SUCCESS, message);
                    finish();
                }else{
                    AppUtils.showToast(UTIRegistration.this, MessageType.ERROR, message);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the profile screen returns RESULT_OK, the requests made in onCreate are
        // repeated.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            new g8_2(UTIRegistration.this, UTIRegistration.this, UTIRegistration.this, true, 5).e();
            new ProfileFetcher(UTIRegistration.this, UTIRegistration.this, new HashMap<String, String>(), UTIRegistration.this, true, 3).fetch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameLayout = findViewById(R.id.txtIpName);
        nameInput = findViewById(R.id.txtName);
        businessNameLayout = findViewById(R.id.txtIpBusinessName);
        businessNameInput = findViewById(R.id.txtBusinessName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmailID);
        emailInput = findViewById(R.id.txtEmailID);
        addressLayout = findViewById(R.id.txtIpAddress);
        addressInput = findViewById(R.id.txtAddress);
        pincodeLayout = findViewById(R.id.txtIpPincode);
        pinCodeInput = findViewById(R.id.txtPinCode);
        aadhaarLayout = findViewById(R.id.txtIpAadhaarNumber);
        aadhaarInput = findViewById(R.id.txtAadharNumber);
        panLayout = findViewById(R.id.txtIpPANNumber);
        panInput = findViewById(R.id.txtPANNumber);
        updateProfileLayout = findViewById(R.id.update_profile_layout);
        registerButton = findViewById(R.id.btnRegister);
        updateProfileButton = findViewById(R.id.btnUpdateProfile);
        psaIdLayout = findViewById(R.id.txtIpPSAId);
        psaIdInput = findViewById(R.id.txtPSAId);
        noteView = findViewById(R.id.tvNote);

        ViewUtils.setupButtons(registerButton, updateProfileButton);

        // Every view that depends on the status starts hidden, and updateStatus reveals the
        // matching ones later.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);

        // Both loads start together with no order between them. The lastStatus replay in
        // onProfileLoaded covers a status handled before the profile arrives.
        new g8_2(UTIRegistration.this, UTIRegistration.this, UTIRegistration.this, true, 5).e();
        new ProfileFetcher(UTIRegistration.this, UTIRegistration.this, new HashMap<String, String>(), UTIRegistration.this, true, 3).fetch();
    }

    @Override
    public void onProfileLoaded(Boolean isProfileFetched) {
        if (isProfileFetched) {
            // The name and the address are each built by joining several profile parts with single
            // spaces.
            nameInput.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            mobileInput.setText(AppUtils.currentUser.getMobile());
            emailInput.setText(AppUtils.currentUser.getEmail());
            addressInput.setText(AppUtils.currentUser.getAddress() + " " + AppUtils.currentUser.getCity() + " " + AppUtils.currentUser.getTaluka() + " " + AppUtils.currentUser.getDist() + " " + AppUtils.currentUser.getState());
            pinCodeInput.setText(AppUtils.currentUser.getPincode());
            aadhaarInput.setText(AppUtils.currentUser.getAdhar_no());
            panInput.setText(AppUtils.currentUser.getPan_no());
            // Replays a status that was handled before the profile arrived, so the validity check
            // now sees filled fields.
            if (lastStatus != null) {
                updateStatus(lastStatus, lastEkycId, lastTransactionIdEkyc, lastAadhar);
            }
        }
    }

    @Override
    public void updateStatus(String status, String ekycId, String transactionIdEkyc, String aadhar) {
        lastStatus = status;
        lastEkycId = ekycId;
        lastTransactionIdEkyc = transactionIdEkyc;
        lastAadhar = aadhar;
        // status must not be null, because switching on a null String throws NullPointerException.
        switch (status) {
            case "0":
                // Checks the fields as they are at this moment. If populateProfile has not filled
                // them yet, the empty fields fail and the update-profile prompt appears until the
                // profile arrives and the check runs again.
                Boolean isValid = validateForm();
                if (isValid) {
                    registerButton.setVisibility(View.VISIBLE);
                    updateProfileLayout.setVisibility(View.GONE);
                    // This return skips the shared fallback below, which would otherwise hide the
                    // register button again.
                    return;
                }
                // Leaving the switch leads to the update-profile prompt below.
                break;
            case "1":
                // Shows the note only; the register and update views keep whatever visibility they
                // already had.
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_is_already_submitted);
                return;
            case "2":
                // The id shown comes from the ekycId argument, and the register button stays
                // hidden.
                psaIdLayout.setVisibility(View.VISIBLE);
                psaIdInput.setText(ekycId);
                return;
            case "3":
                // A rejected status shows its note but still allows registering again when the
                // data is valid.
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_rejected);

                Boolean isValidData = validateForm();
                if (isValidData) {
                    registerButton.setVisibility(View.VISIBLE);
                    updateProfileLayout.setVisibility(View.GONE);
                    return;
                }
                break;
            default:
                //Do nothing
                return;
        }

        // Reached only when the profile data fails validation
        registerButton.setVisibility(View.GONE);
        updateProfileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field gets its own
     * helper message and each valid field has its message cleared. Returns true only when all
     * eight fields pass.
     */
    public final Boolean validateForm() {
        Boolean isValid = true;

        //Name
        if (FormInputHelper.textEquals(nameInput, "")) {
            isValid = false;
            nameLayout.setHelperText(getResources().getString(R.string.please_enter_name));
        } else {
            nameLayout.setHelperText("");
        }

        //Business Name
        if (FormInputHelper.textEquals(businessNameInput, "")) {
            isValid = false;
            businessNameLayout.setHelperText(getResources().getString(R.string.please_enter_business_name));
        } else {
            businessNameLayout.setHelperText("");
        }

        //Mobile No
        if (FormInputHelper.textEquals(mobileInput, "")) {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormInputHelper.getTextLength(mobileInput) == 10) {
            mobileLayout.setHelperText("");
        } else {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        //Email ID
        if (FormInputHelper.textEquals(emailInput, "")) {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_email_id));
        } else if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            emailLayout.setHelperText("");
        } else {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
        }

        //Address
        if (FormInputHelper.textEquals(addressInput, "")) {
            isValid = false;
            addressLayout.setHelperText(getResources().getString(R.string.please_enter_address));
        } else {
            addressLayout.setHelperText("");
        }

        //Pincode
        if (FormInputHelper.textEquals(pinCodeInput, "")) {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_pincode));
        } else if (FormInputHelper.getTextLength(pinCodeInput) == 6) {
            pincodeLayout.setHelperText("");
        } else {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
        }

        //Aadhaar No
        if (FormInputHelper.textEquals(aadhaarInput, "")) {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
        } else if (FormInputHelper.getTextLength(aadhaarInput) == 12) {
            aadhaarLayout.setHelperText("");
        } else {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
        }

        //PAN No
        if (FormInputHelper.textEquals(panInput, "")) {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_pan_number));
        } else if (AppUtils.isValidPanNumber(panInput.getText().toString().trim())) {
            panLayout.setHelperText("");
        } else {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
        }

        return isValid;
    }

    /**
     * Validates again before sending. The request carries an empty map, so no form values are sent
     * from here.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = validateForm();
        if(isValid) {
            HashMap<String, String> data = new HashMap<String, String>();
            // The reply goes to onResponse, which closes the screen on success.
            new ApiRequest(UTIRegistration.this, UTIRegistration.this, ApiUrls.UTI_REGISTRATION, data, UTIRegistration.this, true).execute();
        }
    }

    public void onUpdateProfileClick(View view) {
        Intent intent = new Intent(UTIRegistration.this, ProfileNew.class);
        // ProfileNew receives is_uti_view set to true. Request code 1234 makes onActivityResult
        // repeat both loads on RESULT_OK.
        intent.putExtra("is_uti_view", true);
        startActivityForResult(intent, 1234);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button and finishes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
