/*
 * Collects a beneficiary's name, bank, bank code, IFSC and account number, checks them in a fixed
 * order and posts them to the add-beneficiary endpoint. onAddClick builds and sends the request,
 * and ApiRequest's reply arrives in onResponse. If the server asks for an OTP, the reply opens
 * GPAddBeneficiaryVerificationCode with the mobile number and transaction id under request code
 * 100; otherwise this screen returns RESULT_OK at once. onActivityResult passes an OK from the
 * verification screen back up in the same way, so the caller sees one result either way.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.g0_2;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import app.util.ValidationUtils;

import bank.BankInfo;
import bank.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class GPAddBeneficiary extends AppCompatActivity implements ResponseCallback, ResponseListener2 {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber, bankCode;
    public AutoCompleteTextView beneficiaryBank;
    public Button addButton;
    public ArrayList<BankInfo> bankList;
    public TextView bankIdView;
    public String mobileNumber;

    /**
     * Checks are nested, so only the first failing field gets an error and focus and the fields
     * after it are not looked at. The request is sent only when every check passes.
     */
    public void onAddClick(View view) {
        Boolean isValid = true;

        if (FormInputHelper.textEquals(beneficiaryName, "")) {
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
            isValid = false;
        } else {
            // bankIdView holds the id of the chosen bank and beneficiaryBank holds its typed name;
            // both must be non-empty.
            if (ValidationUtils.textEquals(bankIdView, "") || FormInputHelper.autoCompleteTextEquals(beneficiaryBank, "")) {
                beneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
                beneficiaryBank.requestFocus();
                isValid = false;
            } else {
                String bankID = FormInputHelper.getTrimmedText(bankIdView);
                String bank = FormInputHelper.getAutoCompleteTrimmedText(beneficiaryBank);

                // The bank counts as valid only if a single BankInfo matches both the trimmed name
                // and the id. A name that matches while bankIdView holds another bank's id fails.
                // The loop does not stop early, so any matching entry is enough.
                ArrayList<BankInfo> banks = bankList;
                Boolean is_valid_bank = false;
                for (int i = 0; i < banks.size(); i++) {
                    BankInfo bankInfo = banks.get(i);
                    if (bankInfo.bankName.trim().equals(bank)) {
                        if (bankInfo.bankId.equals(bankID)) {
                            is_valid_bank = true;
                        }
                    }
                }
                // bankCode is checked together with the bank, so an empty bank code shows its
                // error on the bank field.
                if (!is_valid_bank || FormInputHelper.textEquals(bankCode, "")) {
                    beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                    beneficiaryBank.requestFocus();
                    isValid = false;
                } else {
                    if (FormInputHelper.textEquals(ifscCode, "")) {
                        ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        ifscCode.requestFocus();
                        isValid = false;
                    } else if (FormInputHelper.getTextLength(ifscCode) < 11) {
                        ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        ifscCode.requestFocus();
                        isValid = false;
                    } else {
                        if (FormInputHelper.textEquals(accountNumber, "")) {
                            accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                            accountNumber.requestFocus();
                            isValid = false;
                        }
                    }
                }
            }
        }

        if (isValid) {
            HashMap<String, String> map = new HashMap<>();

            // The mobile number and name go through AppUtils.encryptAes, and the other fields go
            // through putEncodedText, under the key names the endpoint reads.
            map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            FormInputHelper.putEncodedText(accountNumber, map, "account_number");
            FormInputHelper.putEncodedText(ifscCode, map, "ifsc");
            FormInputHelper.putEncodedText(bankCode, map, "bank");
            map.put("bene_name", AppUtils.encryptAes(beneficiaryName.getText().toString().trim()));

            // This activity is passed as the response listener, so the reply is handled by
            // onResponse below.
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, map, this, true);
            apiRequest.execute();

        }

    }


    /**
     * Replies flagged as errors are ignored. "message" is read before the status is compared, so a
     * reply without it throws before either branch runs. Any JSON exception is only printed, and
     * the screen stays as it is.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String Status = responseObj.getString("status");
                String message = responseObj.getString("message");

                if (Status.equals(RequestTypes.ADD_BENEFICIARY_SUCCESS.toString())) {
                    String otp_status = responseObj.getString("otp_status");
                    String remarks = responseObj.getString("remarks");
                    AppUtils.showToast(this, MessageType.SUCCESS, remarks);
                    // otp_status "1" means the beneficiary still needs OTP confirmation. Request
                    // code 100 must match the check in onActivityResult.
                    if (otp_status.equals("1")) {
                        String TransID = responseObj.getString("trans_id");

                        Intent intent = new Intent(this, GPAddBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("TransactionID", TransID);
                        startActivityForResult(intent, 100);
                    } else {
                        setResult(RESULT_OK, new Intent(this, GPBeneficiaries.class));
                        finish();
                    }

                } else if (Status.equals(RequestTypes.ADD_BENEFICIARY_FAILED.toString()))
                    AppUtils.showToast(this, MessageType.SUCCESS, message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only an OK from request 100 closes this screen. If the verification screen is cancelled,
     * this form stays open so the user can try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent(this, GPBeneficiaries.class));
                finish();
            }
        }

    }

    /**
     * Binds the form views, sets the IFSC input rules and reads the customer's mobile number from
     * the launching intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary);
        this.getSupportActionBar().setTitle(R.string.add_beneficiary);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        ifscCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountNumber = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        beneficiaryBank = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        addButton = (Button) findViewById(R.id.btnAdd);
        bankIdView = (TextView) findViewById(R.id.tvBankID);
        TextView tvIFSCRequired = (TextView) findViewById(R.id.tvIFSCRequired);

        bankCode = (TextInputEditText) findViewById(R.id.txtBankCode);

        // AllCaps upper-cases IFSC input as it is typed, and LengthFilter stops it at 11
        // characters, which the check in onAddClick depends on.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        new g0_2(this, this, this).y();

        // mobileNumber is set only when the launching intent carries "MobileNumber"; both later
        // requests send it.
        Intent intent = this.getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.setupView(addButton);

    }

    /**
     * The action-bar Up arrow acts like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
