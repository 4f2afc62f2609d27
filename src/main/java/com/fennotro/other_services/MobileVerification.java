/*
 * Collects a mobile number and acceptance of the terms, then asks the server whether the number is
 * registered. A reply of MOBILE_NOT_REGISTERED moves to VerifyFirebaseMobileOTP with the number
 * and closes this screen. A reply of MOBILE_EXISTS shows a toast. currentRequest tells onResponse
 * which request the reply belongs to. onSendClick sets it to requestVerify before sending.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.WebViewActivity;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class MobileVerification extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText txtMobileNumber;
    public CheckBox cb_terms;
    public Button btnSend;

    public Integer currentRequest = 0;
    public final Integer requestSendOtp = 1, requestVerify = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnSend = findViewById(R.id.btnSend);
        cb_terms = findViewById(R.id.cbTerms);

        // The clickable phrase depends on AppUtils.getSavedLanguage; tapping it opens
        // WebViewActivity with the terms title and AppConfig.termsUrl.
        String termsText;
        if (AppUtils.getSavedLanguage(this).equals("")) {
            termsText = "नियम और शर्तों";
        } else if (AppUtils.getSavedLanguage(this).equals("")) {
            termsText = "अटी व शर्तींशी";
        } else {
            termsText = "Terms and Conditions";
        }
        AppUtils.setClickableLinks(cb_terms, new Pair[]{new Pair<>(termsText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.termsUrl);
                startActivity(intent);
            }
        })});

        txtMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checked after every edit; whenever FormInputHelper.hasText reports false, the
                // field shows an error and takes focus.
                if (!FormInputHelper.hasText(txtMobileNumber)) {
                    txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtMobileNumber.requestFocus();
                }
            }
        });

        ViewUtils.bindButton(btnSend);
    }

    /**
     * Checks run in order: empty number, then length other than 10 or hasText false, then the
     * terms checkbox. For example, 10 valid digits with the box unchecked only show a toast and
     * send nothing.
     */
    public void onSendClick(View view) {
        Boolean isValid = false;
        if (FormInputHelper.textEquals(txtMobileNumber,"")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (FormInputHelper.getTextLength(txtMobileNumber) != 10 || !FormInputHelper.hasText(txtMobileNumber)) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (!cb_terms.isChecked()) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putEncodedText(txtMobileNumber, params, "mobile");
            // Set before execute so onResponse reads the reply as a verification result.
            currentRequest = requestVerify;
            ApiRequest apiRequest = new ApiRequest(MobileVerification.this, MobileVerification.this, ApiUrls.VERIFY_MOBILE, params, MobileVerification.this, true);
            apiRequest.execute();
        }
    }

    /**
     * Replies flagged as errors are ignored.
     */
    @Override
    public void onResponse(String responseCode, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(requestSendOtp) == 0) {
                // Any reply other than "1" is passed on as the OTP extra together with the trimmed
                // number, and this screen closes.
                if (!responseCode.equals("1")) {
                    Intent intent = new Intent(MobileVerification.this, VerifyMobileOTP.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    intent.putExtra("OTP", responseCode);
                    startActivity(intent);
                    finish();
                } else {
                    AppUtils.showToast(MobileVerification.this, MessageType.INFO, getResources().getString(R.string.regenerate_otp));
                }
            } else if (currentRequest.compareTo(requestVerify) == 0) {
                // Both outcomes send the trimmed field text; any other reply code gives no
                // feedback.
                if (responseCode.equals(RequestTypes.MOBILE_NOT_REGISTERED.toString())) {
                    Intent intent = new Intent(MobileVerification.this, VerifyFirebaseMobileOTP.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (responseCode.equals(RequestTypes.MOBILE_EXISTS.toString())) {
                    AppUtils.showToast(MobileVerification.this, MessageType.INFO, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }
}
