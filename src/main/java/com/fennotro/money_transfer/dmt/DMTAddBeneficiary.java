/*
 * Collects a new beneficiary's name, bank, IFSC, account number and mobile number, checks them one
 * field at a time, and sends them with the sender's mobile number in an add request whose reply
 * comes back to onResponse. The sender's number arrives as the MobileNumber intent extra. A bank
 * is accepted only if the dropdown text and the id in tvBankID together form an entry of the banks
 * list. onVerifyClick runs a shorter check on bank, IFSC and account only, and hands its data to
 * g8_2. A successful add closes the screen with RESULT_OK so the list screen reloads.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import requests.SenderRequest;

import app.util.ValidationUtils;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ApiErrorListener;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ProviderEntry;
import network.ProviderListListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Passes itself as every listener argument of its requests, so the ApiRequest reply arrives
 * through ResponseListener2.onResponse.
 */
public class DMTAddBeneficiary extends AppCompatActivity implements ProviderListListener, ResponseListener2, ApiErrorListener {

    public TextInputLayout txtIpBeneficiaryName;
    public TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber, txtBeneficiaryMobile;
    public AutoCompleteTextView txtBeneficiaryBank;
    public Button btnAdd, btnVerify;
    /**
     * Set only when the MobileNumber extra is present and otherwise stays null; the add and verify
     * requests both send it encrypted.
     */
    public String mobileNumber;
    /**
     * The typed bank name and tvBankID must match one entry of this list together before either
     * request is sent.
     */
    public ArrayList<ProviderEntry> banks;
    /**
     * A visible tvIFSCRequired turns on the 11-character IFSC check; tvBankID supplies the value
     * sent as bank_id.
     */
    public TextView tvBankID, tvIFSCRequired;
    public LinearLayout verification_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBeneficiaryMobile = findViewById(R.id.txtBeneficiaryMobile);
        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        btnVerify = findViewById(R.id.btnVerify);
        tvBankID = findViewById(R.id.tvBankID);
        verification_layout = findViewById(R.id.verification_layout);
        tvIFSCRequired = findViewById(R.id.tvIFSCRequired);

        txtIpBeneficiaryName = findViewById(R.id.txtIpBeneficiaryName);

        // Re-checks the mobile field after every edit, so clearing it shows the error at once
        // instead of only when Add is pressed.
        txtBeneficiaryMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the FormInputHelper.hasText test runs while typing; the exact-length rule
                // is checked in onAddClick alone.
                if (!FormInputHelper.hasText(txtBeneficiaryMobile)) {
                    txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtBeneficiaryMobile.requestFocus();
                }
            }
        });

        // AllCaps upper-cases the input and LengthFilter stops it at 11 characters, so the IFSC
        // checks can fail only on an empty or short code. For example, sbin0001 becomes SBIN0001,
        // which has 8 characters and is rejected while tvIFSCRequired is visible.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        new SenderRequest(this, this, this, 6).start();

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.styleButtons(btnAdd, btnVerify);
    }

    /**
     * Checks run in a fixed order: name, bank present, bank matched in banks, IFSC present, IFSC
     * length, account, mobile present, mobile length. The first failure puts the error and focus
     * on that one field and stops. For example, with a name and a matched bank but an empty IFSC,
     * only txtIFSCCode shows an error even if account and mobile are also empty.
     */
    public void onAddClick(View v) {
        Boolean valid;
        if (!FormInputHelper.textEquals(txtBeneficiaryName,"")) {
            // If either the id or the dropdown text is empty, the please-enter-bank error is
            // shown. A filled pair that is not in banks gets the invalid-bank error further down.
            if (!ValidationUtils.textEquals(tvBankID, "") && !FormInputHelper.dropdownTextEquals(txtBeneficiaryBank, "")) {
                if (ProviderEntry.containsEntry(FormInputHelper.getTrimmedText(tvBankID), FormInputHelper.getTrimmedDropdownText(txtBeneficiaryBank), banks)) {
                    if (FormInputHelper.textEquals(txtIFSCCode, "")) {
                        valid = false;
                        txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        txtIFSCCode.requestFocus();
                    } else if (tvIFSCRequired.getVisibility() == View.VISIBLE && FormInputHelper.getTextLength(txtIFSCCode) < 11) {
                        valid = false;
                        txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        txtIFSCCode.requestFocus();
                    } else if (FormInputHelper.textEquals(txtAccountNumber,"")) {
                        valid = false;
                        txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                        txtAccountNumber.requestFocus();
                    } else if (FormInputHelper.textEquals(txtBeneficiaryMobile,"")) {
                        valid = false;
                        txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                        txtBeneficiaryMobile.requestFocus();
                    } else if (FormInputHelper.getTextLength(txtBeneficiaryMobile) != 10 || !FormInputHelper.hasText(txtBeneficiaryMobile)) {
                        valid = false;
                        txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                        txtBeneficiaryMobile.requestFocus();
                    } else {
                        valid = true;
                    }
                } else {
                    valid = false;
                    txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                    txtBeneficiaryBank.requestFocus();
                }
            } else  {
                valid = false;
                txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
                txtBeneficiaryBank.requestFocus();
            }
        } else {
            valid = false;
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        }

        // Sent only when every check passed; the reply reaches onResponse because this activity is
        // passed as the listener.
        if (valid) {
            HashMap<String, String> data = new HashMap<>();
            ValidationUtils.putEncodedText(tvBankID,data,"bank_id");
            FormInputHelper.putEncodedText(txtBeneficiaryName,data,"bene_name");
            FormInputHelper.putEncodedText(txtAccountNumber,data,"account_number");
            FormInputHelper.putEncodedText(txtIFSCCode,data,"ifsc");
            FormInputHelper.putEncodedText(txtBeneficiaryMobile,data,"bene_mobile");
            // Unlike the other values, the sender's number comes from the intent rather than a
            // view and is encrypted directly with AppUtils.encryptAes.
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));

            new ApiRequest(this,this, ApiUrls.ADD_BENEFICIARY,data,this, Boolean.TRUE).execute();
        }
    }

    /**
     * Applies the same bank, IFSC and account rules as onAddClick, in the same order, but does not
     * look at the name or mobile fields, so those may still be empty.
     */
    public void onVerifyClick(View v) {
        Boolean valid;

        if (!ValidationUtils.textEquals(tvBankID, "") && !FormInputHelper.dropdownTextEquals(txtBeneficiaryBank, "")) {
            if (ProviderEntry.containsEntry(FormInputHelper.getTrimmedText(tvBankID), FormInputHelper.getTrimmedDropdownText(txtBeneficiaryBank), banks)) {
                if (FormInputHelper.textEquals(txtIFSCCode, "")) {
                    valid = false;
                    txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    txtIFSCCode.requestFocus();
                } else if (tvIFSCRequired.getVisibility() == View.VISIBLE && FormInputHelper.getTextLength(txtIFSCCode) < 11) {
                    valid = false;
                    txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    txtIFSCCode.requestFocus();
                } else if (FormInputHelper.textEquals(txtAccountNumber,"")) {
                    valid = false;
                    txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                    txtAccountNumber.requestFocus();
                } else {
                    valid = true;
                }
            } else {
                valid = false;
                txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                txtBeneficiaryBank.requestFocus();
            }
        } else  {
            valid = false;
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        }

        if (valid) {
            HashMap<String, String> data = new HashMap<>();
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            FormInputHelper.putEncodedText(txtAccountNumber,data,"account_number");
            // The IFSC goes under bank_code and is trimmed and encrypted here directly rather than
            // through FormInputHelper as on the add path.
            data.put("bank_code", AppUtils.encryptAes(txtIFSCCode.getText().toString().trim()));

            new g8_2(this, this,this,data, 6).e();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored here. The message is shown for any parsed status, and a parse
        // or missing-key failure is only printed.
        if (!isError) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                AppUtils.showToast(this, MessageType.INFO, message);

                // Only BENEFICIARY_ADDED closes the screen; the RESULT_OK it sets makes
                // DMTBeneficiaries reload for request code 1111.
                if (status.equals(RequestTypes.BENEFICIARY_ADDED.toString())) {
                    setResult(RESULT_OK, new Intent(this, DMTBeneficiaries.class));
                    finish();
                } else if (status.equals(RequestTypes.BENEFICIARY_NOT_ADDED.toString())) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
