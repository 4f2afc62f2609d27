/*
 * Collects a 10-digit mobile number, asks the server whether it is already registered, and opens
 * the mobile OTP screen for a new number. A refer code can arrive through a Firebase dynamic link;
 * it is shown to the user and then forwarded along with the number. The activity finishes when
 * either login preference file holds a saved credential pair. The step field is set to otpStep
 * before the single request so that onResponse knows which reply it is handling.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.HashMap;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class CustomerMobileVerification extends AppCompatActivity implements ResponseListener2 {
    public EditText mobileInput;
    public Button sendButton;
    public LinearLayout referLayout;
    public TextView referMessage;

    /**
     * Only otpStep is ever assigned; while step is 0, responses are ignored.
     */
    public Integer step = 0;
    public final Integer otpStep = 2;

    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        mobileInput = (EditText) findViewById(R.id.txtMobileNumber);
        sendButton = (Button) findViewById(R.id.btnSend);
        referLayout = (LinearLayout) findViewById(R.id.refer_layout);
        referMessage = (TextView) findViewById(R.id.tvReferMessage);

        SharedPreferences preferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        SharedPreferences preference_google = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        // Either pair is enough: username and password in login_pref, or email and pass in
        // google_login_pref.
        if ((preferences.contains("username") && preferences.contains("password")) || (preference_google.contains("email") && preference_google.contains("pass"))) {
            finish();
        } else {
            try {
                // Reads a refer code from the "referrer" parameter of the incoming deep link
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // A null result means no dynamic link opened this activity; deepLink then
                        // stays null and referCode keeps its empty default.
                        PendingDynamicLinkData pendingDynamicLinkData = (PendingDynamicLinkData) o;
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        // getBooleanQueryParameter returns false when the parameter is absent or
                        // its value is false or 0. So a link ending in ?referrer=AB12 sets
                        // referCode to AB12 and shows the refer banner, while referrer=0 is
                        // skipped.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                            String referrer = deepLink.getQueryParameter("referrer");
                            if(referrer != null) {
                                referCode = referrer;
                                referMessage.setText(String.format(getResources().getString(R.string.refer_code_applied), referCode));
                                referLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so the error marker is refreshed on each keystroke;
                // sending is still validated separately in onSendClick.
                if(!FormInputHelper.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.applyStyle(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isValid = Boolean.TRUE;
        if(ValidationUtils.textEquals(mobileInput, "")){
            isValid = Boolean.FALSE;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if(ValidationUtils.textLength(mobileInput) != 10 || !FormInputHelper.isValidMobile(mobileInput)) {
            isValid = Boolean.FALSE;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        }

        if(isValid) {
            HashMap<String, String> data = new HashMap<String, String>();
            ValidationUtils.putText(mobileInput, data, "mobile");

            step = otpStep;
            new ApiRequest(CustomerMobileVerification.this, this, ApiUrls.CHECK_MOBILE, data, this, Boolean.TRUE).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // NOT_REGISTERED opens the OTP screen with the typed number and the refer code, which
            // may be empty. REGISTERED only shows a toast, and any other reply does nothing.
            if (step.compareTo(otpStep) == 0) {
                if(response.equals(RequestTypes.NOT_REGISTERED.toString())) {
                    Intent intent = new Intent(CustomerMobileVerification.this, CustomerVerifyMobileOTP.class);
                    FormInputHelper.putTextExtra(mobileInput, intent, "MobileNumber");
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    // finish removes this screen, so pressing back on the OTP screen does not
                    // return here.
                    finish();
                } else if (response.equals(RequestTypes.REGISTERED.toString())) {
                    AppUtils.showToast(CustomerMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.mobile_number_already_exists));
                }
            }
        }
    }
}
