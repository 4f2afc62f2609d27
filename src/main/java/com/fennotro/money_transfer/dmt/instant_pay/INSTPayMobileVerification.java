/*
 * Takes a sender's mobile number from an in-app keyboard, checks it, and asks the server whether
 * the remitter exists. The keyboard's submit calls onResult, which validates the input and calls
 * sendMobileNumber. The server's answer arrives in onApiResult. That method either opens the
 * beneficiary screen with the remitter's details, or opens registration or code verification.
 * Those child screens return through onActivityResult, which sends the number again on success so
 * the flow resumes.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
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
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.views.InAppKeyboard;

import app.api.response.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import app.dmt.ApiResultListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.RequestTypes;

public class INSTPayMobileVerification extends AppCompatActivity implements BooleanCallback, ApiResultListener {

    public TextInputEditText mobileNumberInput;
    public InAppKeyboard keyboard;
    public CheckBox termsCheckBox;

    /**
     * These flags are read from the launching intent and passed on to the beneficiary screen,
     * where they decide which beneficiaries are kept.
     */
    public Boolean bankTransferEnabled = false, upiTransferEnabled = false;

    @Override
    public void onResult(Boolean validated) {
        if (validated) {
            // The checks run in order and only the first failure is shown. For example, a 5-digit
            // number fails the 10-character check. Terms acceptance is checked last.
            if (FormInputHelper.textEquals(mobileNumberInput, "")) {
                validated = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormInputHelper.getTextLength(mobileNumberInput) != 10) {
                validated = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else if (!FormInputHelper.hasText(mobileNumberInput)) {
                validated = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else if (!termsCheckBox.isChecked()){
                validated = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
            }
            if (validated) {
                sendMobileNumber();
            }
        }
    }

    @Override
    public void onApiResult(String RequestType, String RemitterID, String RemitterStatus, String SenderName, String MobileNumber, String Total, String Utilized, String Available, ArrayList<INSTPayBeneficiary> beneficiaries, String DailyUtilised, String DailyAvailable) {
        if (RequestType.equals(RequestTypes.REMITTER_FOUND.toString())){
            if (RemitterStatus.equals("1")) {
                // The extra keys must match the nine that INSTPayBeneficiaries.onCreate requires;
                // if any is missing, that screen shows no data.
                Intent intent = new Intent(this, INSTPayBeneficiaries.class);
                intent.putExtra("name", SenderName);
                intent.putExtra("mobile", MobileNumber);
                intent.putExtra("total", Total);
                intent.putExtra("consumed", Utilized);
                // The value sent as "remaining" is shown there as the available amount.
                intent.putExtra("remaining", Available);
                intent.putExtra("beneficiaryList", beneficiaries);
                intent.putExtra("imps", DailyUtilised);
                intent.putExtra("neft", DailyAvailable);
                intent.putExtra("remitter_id", RemitterID);
                intent.putExtra("bank_mt", bankTransferEnabled);
                intent.putExtra("upi_mt", upiTransferEnabled);
                // finish removes this screen, so going back from the beneficiary list skips number
                // entry.
                startActivity(intent);
                finish();
            }
        }else if(RequestType.equals(RequestTypes.NO_ACTION.toString())){
            // nothing to do for this status
        }else if(RequestType.equals(RequestTypes.REMITTER_NOT_REGISTERED.toString())){
            Intent intent = new Intent(this, INSTPayRemitterRegistration.class);
            FormInputHelper.putEditTextExtra(mobileNumberInput, intent, "MobileNumber");
            // Registration and code verification share request code 1234, so a successful return
            // from either re-sends the number.
            startActivityForResult(intent, 1234);
        }else if(RequestType.equals(RequestTypes.REMITTER_ID_ONLY.toString())){
            Intent intent = new Intent(this, INSTPayRemitterVerificationCode.class);
            intent.putExtra("RemitterID", RemitterID);
            FormInputHelper.putEditTextExtra(mobileNumberInput, intent, "MobileNumber");
            startActivityForResult(intent, 1234);
        }
    }

    public final void sendMobileNumber() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumberInput.getText().toString().trim()));
        new ResponseHandler(this, this,
                ApiUrls.INSTPAY_MOBILE_VERIFICATION, params, this,
                Boolean.TRUE, 9).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration or verification sends the number again, so the server now
        // reports the remitter as found and the flow moves on.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            sendMobileNumber();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);
        termsCheckBox = findViewById(R.id.cbTerms);

        // The plain text input type, together with the touch listener below, leaves the in-app
        // keyboard as the source of input.
        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);

        // Returning true consumes every touch, so taps never reach the field's default handling.
        mobileNumberInput.setOnTouchListener((v, event) -> true);
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error is shown and focus requested whenever hasText reports false after an
                // edit.
                if (!FormInputHelper.hasText(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The keyboard writes straight into the field through this connection, and its submit key
        // calls this activity's onResult.
        InputConnection ic = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // upi_mt is read only when bank_mt is absent, so at most one of the two flags is taken
        // from the intent.
        if (intent.hasExtra("bank_mt")) {
            bankTransferEnabled = intent.getBooleanExtra("bank_mt", false);
        } else if (intent.hasExtra("upi_mt")) {
            upiTransferEnabled = intent.getBooleanExtra("upi_mt", false);
        }

        String termsTitle = "Terms and Conditions";
        // The clickable part of the checkbox label must match the text in the saved language ("hi"
        // or "mr"), or else the English title.
        if (AppUtils.getSavedLanguage(INSTPayMobileVerification.this).equals("hi")) {
            termsTitle = "नियम और शर्तों";
        } else if (AppUtils.getSavedLanguage(INSTPayMobileVerification.this).equals("mr")) {
            termsTitle = "अटी व शर्तींशी";
        }

        // Only the terms title inside the checkbox text becomes a link, which opens the terms page
        // in a WebViewActivity.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{
                new Pair<>(termsTitle, (View.OnClickListener) v -> {
                    Intent termsIntent = new Intent(INSTPayMobileVerification.this, WebViewActivity.class);
                    termsIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                    termsIntent.putExtra("Url", AppConfig.TERMS_URL);
                    startActivity(termsIntent);
                })
        });
    }
}
