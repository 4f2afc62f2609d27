/*
 * Takes a 6-digit OTP and posts it to one of two endpoints. It either confirms a remitter's mobile
 * number or confirms deleting a beneficiary, as chosen by the launching intent's extras. The
 * system keyboard is kept out: digits come from an InAppKeyboard wired to the OtpView's input
 * connection. submitOtp is reached either when the OtpView reports completion or when the
 * keyboard's submit calls onResult(true). The server reply comes back to onResponse. That method
 * finishes with RESULT_OK so the caller's onActivityResult can continue.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.mukesh.OtpView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OnOtpCompletionListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public OtpView otpView;
    public InAppKeyboard inappKeyboard;
    public TextView tvMessage;
    public String remitterID, mobileNumber, beneficiaryID;
    /**
     * Set from the extras in onCreate. isDeleteBeneficiary switches both the endpoint and the
     * request body in submitOtp, and the branch taken in onResponse.
     */
    public Boolean isRegistration = false, isDeleteBeneficiary = false;

    public static final int DEFAULT_POSITION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otpView = findViewById(R.id.otp_view);
        inappKeyboard = findViewById(R.id.keyboard);
        tvMessage = findViewById(R.id.tvMessage);

        // Swallowing every touch keeps the system soft keyboard from opening, so digits can only
        // come from the in-app keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Return true to disable default touch behavior
                return true;
            }
        });

        // Set InputConnection to the custom keyboard
        EditorInfo editorInfo = new EditorInfo();
        // The keyboard types through the OtpView's own InputConnection, and its submit key reports
        // to this activity's onResult.
        InputConnection inputConnection = otpView.onCreateInputConnection(editorInfo);
        inappKeyboard.setInputConnection(inputConnection);
        inappKeyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // RemitterID is needed for either mode. With MobileNumber present, the screen verifies the
        // remitter and may be part of registration. Without MobileNumber but with both
        // BeneficiaryID and isDeleteBeneficiary, it confirms a deletion. With no RemitterID, none
        // of these fields are set.
        if (intent.hasExtra("RemitterID")) {
            remitterID = intent.getStringExtra("RemitterID");
            if (intent.hasExtra("MobileNumber")) {
                mobileNumber = intent.getStringExtra("MobileNumber");
                tvMessage.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }
            } else if (intent.hasExtra("BeneficiaryID") && intent.hasExtra("isDeleteBeneficiary")) {
                beneficiaryID = intent.getStringExtra("BeneficiaryID");
                tvMessage.setText(getResources().getString(R.string.verification_code_msg) + " " + getResources().getString(R.string.mobile_number));
                isDeleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary", false);
            }
        }

        // Filling every OTP box submits at once, without waiting for the keyboard's submit key.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                submitOtp();
            }
        });
    }

    /**
     * Empty and wrong-length OTPs give the same toast. Both failing branches set focusView, so
     * requestFocus below always has a view.
     */
    public final void submitOtp() {
        Boolean cancel = false;
        View focusView = null;

        if (FormInputHelper.otpEquals(otpView, "")) {
            cancel = true;
            focusView = otpView;
        } else if (FormInputHelper.getOtpLength(otpView) != 6) {
            cancel = true;
            focusView = otpView;
        }

        if (cancel) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            focusView.requestFocus();
        } else {
            // remitterid and otp are sent in both modes, each passed through AppUtils.encryptAes.
            // The mode then adds either beneficiaryid or mobile_number.
            HashMap<String, String> data = new HashMap<>();
            data.put("remitterid", AppUtils.encryptAes(remitterID));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));

            String url = ApiUrls.INSTPAY_REMITTER_VERIFICATION;
            if (isDeleteBeneficiary) {
                url = ApiUrls.INSTPAY_DELETE_BENEFICIARY;
                data.put("beneficiaryid", AppUtils.encryptAes(beneficiaryID));
            } else {
                data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            }
            ApiRequest apiRequest = new ApiRequest(this, this, url, data, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResult(Boolean success) {
        // A false from the keyboard is ignored; only a true submits.
        if (success) {
            submitOtp();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {

        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                AppUtils.showToast(INSTPayRemitterVerificationCode.this, MessageType.INFO, message);

                if (status.equals("1")) {

                    // A confirmed deletion returns OK without reading a data block.
                    if (isDeleteBeneficiary) {
                        setResult(RESULT_OK, new Intent(INSTPayRemitterVerificationCode.this, INSTPayBeneficiaries.class));
                        finish();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject remitter = data.getJSONObject("remitter");

                        String remitterID = remitter.getString("id");
                        String isVerified = remitter.getString("is_verified");
                        // Only is_verified "1" closes the screen; any other value keeps it open
                        // for another OTP. The registration screen's onActivityResult checks only
                        // the request code and RESULT_OK, so the intent's target class just labels
                        // the result.
                        if (isVerified.equals("1")) {
                            if (isRegistration) {
                                setResult(RESULT_OK, new Intent(INSTPayRemitterVerificationCode.this, INSTPayRemitterRegistration.class));
                                finish();
                            } else {
                                setResult(RESULT_OK, new Intent(INSTPayRemitterVerificationCode.this, INSTPayMobileVerification.class));
                                finish();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
