/*
 * Collects a remitter's 10-digit mobile number through an in-app keyboard, checks it and the terms
 * checkbox, and posts it to the verification endpoint. The keyboard's submit reaches onResult,
 * which validates and calls requestVerification, and the server reply arrives in onResponse.
 * Status "1" opens the beneficiaries screen with the remitter's name, mobile and limit and closes
 * this one. Status "3" opens remitter registration for a result, and when that returns RESULT_OK,
 * onActivityResult sends the same number again.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.WebViewActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;

public class TeldevikMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    // Variables
    public TextInputEditText mobileNumberField;
    public InAppKeyboard keyboard;
    public CheckBox termsCheckBox;

    /**
     * Runs only for a true flag. Checks stop at the first failure and show one toast: an empty
     * field, then a length other than 10 or hasText reporting false, then an unchecked terms box.
     * For example "98765" gets the valid-number toast even if terms are also unchecked.
     */
    @Override
    public void onResult(Boolean isConfirmed) {
        if(isConfirmed) {
            Boolean isValid = true;

            // Validate Mobile Number
            if(FormInputHelper.textEquals(mobileNumberField, "")) {
                isValid = false;
                AppUtils.showToast(TeldevikMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
            } else if(FormInputHelper.getTextLength(mobileNumberField) != 10 || !FormInputHelper.hasText(mobileNumberField)) {
                isValid = false;
                AppUtils.showToast(TeldevikMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                if(!termsCheckBox.isChecked()) {
                    isValid = false;
                    AppUtils.showToast(TeldevikMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
                }
            }

            if(isValid) {
                requestVerification();
            }
        }
    }

    // Method for sending verification request to server
    public final void requestVerification() {
        HashMap<String, String> params = new HashMap<>();
        // The number is trimmed before encryptAes, so surrounding spaces never reach the server.
        params.put("mobile_number", AppUtils.encryptAes(mobileNumberField.getText().toString().trim()));

        // This activity is passed as the response listener, so the reply is delivered to
        // onResponse below.
        ApiRequest apiRequest = new ApiRequest(TeldevikMobileVerification.this, this, ApiUrls.TELDEVIK_VERIFY_MOBILE, params, this, true);
        apiRequest.execute();
    }

    // Method for handling server response after sending verification request
    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true, this screen does nothing: no toast and no navigation.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "1" means the remitter is known; the details sit two levels down under
                // data.data, and any missing key throws into the catch, leaving the screen as it
                // was.
                if(status.equals("1")) {
                    AppUtils.showToast(TeldevikMobileVerification.this, MessageType.SUCCESS, message);

                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONObject data = dataObject.getJSONObject("data");

                    String fname = data.getString("fname");
                    String lname = data.getString("lname");
                    String mobileNumber = data.getString("mobile");
                    String limit = data.getString("bank1_limit");

                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikBeneficiaries.class);
                    intent.putExtra("fname", fname);
                    intent.putExtra("lname", lname);
                    intent.putExtra("mobile", mobileNumber);
                    intent.putExtra("limit", limit);
                    startActivity(intent);
                    // finish removes this screen, so Back from the beneficiaries list does not
                    // return to verification.
                    finish();
                } else if(status.equals("3")) {
                    AppUtils.showToast(TeldevikMobileVerification.this, MessageType.INFO, message);

                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String stateresp = dataObject.getString("stateresp");

                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikRemitterRegistration.class);
                    intent.putExtra("stateresp", stateresp);
                    intent.putExtra("mobile", mobileNumberField.getText().toString().trim());
                    // Request code 1234 must match the check in onActivityResult for the retry to
                    // happen; unlike the success branch, this screen stays open underneath.
                    startActivityForResult(intent, 1234);
                } else {
                    AppUtils.showToast(TeldevikMobileVerification.this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful registration the number still in the field is verified again; any
        // other request or result code leaves the screen idle.
        if(requestCode == 1234) {
            if(resultCode == RESULT_OK) {
                requestVerification();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_mobile_verification);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        mobileNumberField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberField.setTextIsSelectable(true);

        termsCheckBox = findViewById(R.id.cbTerms);

        // Returning true consumes every touch, so the field's own touch handling never runs and
        // text reaches it only through the input connection given to the in-app keyboard below.
        mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Validate Mobile Number on TextChanged Listener
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Whenever hasText reports false after an edit, the field shows the valid-number
                // error and takes focus back.
                if(!FormInputHelper.hasText(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // Link Custom In App Keyboard to Mobile Number Field
        InputConnection ic = mobileNumberField.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // This activity is passed as the BooleanCallback, so onResult is where the keyboard's
        // submit outcome is handled.
        keyboard.setSubmitListener(this);

        // Picks the link phrase for the saved language; anything other than "hi" or "mr" gets the
        // English phrase.
        String language = AppUtils.getSavedLanguage(TeldevikMobileVerification.this);
        String termsAndConditions;
        if (language.equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        } else if (language.equals("mr")) {
            termsAndConditions = "अटी व शर्तींशी";
        } else {
            termsAndConditions = "Terms and Conditions";
        }

        AppUtils.setClickableLinks(termsCheckBox, new Pair[] {
                new Pair<>(termsAndConditions, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the terms page in WebViewActivity with the localized title and the
                        // configured URL as extras.
                        Intent intent = new Intent(TeldevikMobileVerification.this, WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                        startActivity(intent);
                    }
                })
        });
    }

}
