/*
 * Collects a new beneficiary's details for the remitter whose mobile number arrives in the
 * "MobileNumber" extra, and submits them to the server. onCreate wires the form and requests the
 * bank list. onResponse then fills the bank autocomplete from that list, or, after onAddClick has
 * validated the form and sent the add request, reports the outcome. requestState is set just
 * before each request so that the single onResponse can tell the two replies apart. On success the
 * activity finishes with RESULT_OK, which TeldevikBeneficiaries takes as its cue to reload its
 * list.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import helper.TextViewHelper;
import listeners.DateSetListener;

public class TeldevikAddBeneficiary extends AppCompatActivity implements ResponseListener2 {

    /**
     * Value before any request is sent; it matches neither branch in onResponse, so a reply in
     * this state would be ignored.
     */
    private static final int REQUEST_NONE = 0;

    // Tells which request the next response belongs to
    public Integer requestState = REQUEST_NONE;
    /**
     * Request tags that onResponse compares by value against requestState using compareTo.
     */
    public final Integer STATE_LOAD_BANKS = 1, STATE_ADD_BENEFICIARY = 2;

    public TextInputLayout mobileLayout;
    public TextInputEditText mobileInput, beneficiaryNameInput, accountNumberInput, ifscInput, birthDateInput, addressInput, pincodeInput;
    public AutoCompleteTextView  bankInput;
    public Button addButton;
    public TextView bankIdView;

    /**
     * Banks from the last bank-list reply. onAddClick checks the chosen bank id against this list,
     * so no bank passes that check before the reply has arrived.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();

    /**
     * Autocomplete entry pairing the id sent to the server with the name shown to the user.
     */
    public static class BankItem {

        public String bankId, bankName;

        public BankItem(String bankId, String bankName){
            this.bankId = bankId;
            this.bankName = bankName;
        }

        /**
         * ArrayAdapter uses toString for each row's text, so the dropdown shows bank names only.
         */
        @NonNull
        @Override
        public String toString() {
            return bankName;
        }
    }

    /**
     * Replies with isError set are dropped with no message here. The branch is picked by
     * requestState, which holds whichever request was sent last.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if(requestState.compareTo(STATE_LOAD_BANKS) == 0) {
                // A fresh list replaces the old one, so a second load never duplicates banks.
                bankList = new ArrayList<>();

                // Entries are added one by one. If one fails to parse, the banks before it stay in
                // the list and the adapter is still set below; e.g. if the third object lacks
                // "BANKNAME", the dropdown offers the first two.
                try {

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bankId = jsonObject.getString("BANKID");
                        String bankName = jsonObject.getString("BANKNAME");
                        BankItem bank = new BankItem(bankId, bankName);
                        bankList.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> bankAdapter =
                        new ArrayAdapter<BankItem>(TeldevikAddBeneficiary.this, R.layout.list_item, R.id.txt, bankList);
                bankInput.setAdapter(bankAdapter);
                // Suggestions appear only after three characters are typed.
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BeneficiaryClickListener(this));
            }else if(requestState.compareTo(STATE_ADD_BENEFICIARY) == 0) {
                // Status "1" is success; any other value shows the server message as an error and
                // keeps the form open for editing.
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    if(status.equals("1")) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                        // RESULT_OK lets the list screen, which started this one with request code
                        // 1111, reload its beneficiaries.
                        Intent i = new Intent(TeldevikAddBeneficiary.this, TeldevikBeneficiaries.class);
                        setResult(RESULT_OK, i);
                        finish();
                    }else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets an error message and,
     * except for the birth date, focus. The request is built and sent only when every check
     * passes. The bank is judged by the id in bankIdView, not by the text typed in bankInput.
     */
    public void onAddClick(View view) {
        Boolean allow = true;

        if(FormInputHelper.textEquals(beneficiaryNameInput, "")){
            allow = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryNameInput.requestFocus();
        }else if(TextViewHelper.textEquals(bankIdView, "")) {
            allow = false;
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            bankInput.requestFocus();
        } else {
            // The selected bank id has to belong to one of the loaded banks
            String bankId = FormInputHelper.getTrimmedText(bankIdView);
            ArrayList<BankItem> bankList = this.bankList;
            Boolean bankFound = false;
            // The loop has no break, but the outcome is the same either way; with an empty
            // bankList no id matches.
            for (int i = 0; i < bankList.size(); i++) {
                if(bankList.get(i).bankId.trim().equals(bankId)) {
                    bankFound = true;
                }
            }
            if(!bankFound) {
                allow = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankInput.requestFocus();
            }else if(FormInputHelper.textEquals(accountNumberInput, "")){
                allow = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                accountNumberInput.requestFocus();
            }else if(FormInputHelper.textEquals(ifscInput, "")){
                allow = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                ifscInput.requestFocus();
            }else if(FormInputHelper.getTextLength(ifscInput) < 11){
                allow = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                ifscInput.requestFocus();
            }else if(FormInputHelper.textEquals(birthDateInput, "")){
                allow = false;
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_birth_date));
            }else if(FormInputHelper.textEquals(addressInput, "")){
                allow = false;
                addressInput.setError(getResources().getString(R.string.please_enter_address));
                addressInput.requestFocus();
            }else if(FormInputHelper.textEquals(pincodeInput, "")){
                allow = false;
                pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                pincodeInput.requestFocus();
            }else if(FormInputHelper.getTextLength(pincodeInput) != 6) {
                allow = false;
                pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                pincodeInput.requestFocus();
            }
        }
        if(allow) {
            HashMap<String, String> params = new HashMap<>();
            // The mobile number comes from the hidden field that onCreate fills from the intent
            // extra.
            FormInputHelper.putEncodedText(mobileInput, params,"mobile_number");
            FormInputHelper.putEncodedText(beneficiaryNameInput, params, "bene_name");
            TextViewHelper.putTextParam(bankIdView, params, "bank_id");
            FormInputHelper.putEncodedText(accountNumberInput, params,"account_number");
            FormInputHelper.putEncodedText(ifscInput, params,"ifsc");
            // The dd/MM/yyyy text is converted to yyyy-MM-dd; e.g. "05/03/1990" becomes
            // "1990-03-05". If parsing fails, DOB stays empty, and that empty value is still
            // encrypted and sent.
            String DOB = "";
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                DOB = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
            }
            params.put("dob", AppUtils.encryptAes(DOB));
            FormInputHelper.putEncodedText(addressInput, params, "address");
            FormInputHelper.putEncodedText(pincodeInput, params,"pincode");

            // Set before execute so that the reply goes to the add-beneficiary branch of
            // onResponse.
            requestState = STATE_ADD_BENEFICIARY;
            new ApiRequest(this, this, ApiUrls.TELDEVIK_ADD_BENEFICIARY, params, this, true).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_add_beneficiary);

        // Action Bar
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileLayout = findViewById(R.id.txtILRemitterMobile);
        mobileInput = findViewById(R.id.txtRemitterMobile);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        birthDateInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);

        // AllCaps uppercases typed letters and LengthFilter stops input past 11 characters,
        // matching the length check in onAddClick.
        ifscInput.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        Intent intent = getIntent();
        // Without this extra the mobile field keeps whatever the layout gives it, and that value
        // is what onAddClick sends.
        if (intent.hasExtra("MobileNumber")) {
            String mobile = intent.getStringExtra("MobileNumber");
            mobileInput.setText(mobile);
        }

        // The field is hidden but is still read when the request is built.
        mobileLayout.setVisibility(View.GONE);

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar c = Calendar.getInstance();

                // The picker is preset from the current text; an empty field leaves it at today's
                // date.
                if (!FormInputHelper.textEquals(birthDateInput, "")) {
                    Date selectedDate = null;
                    try {
                        selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        // On a parse failure the date comes from
                        // FormInputHelper.dateFromParseError instead and is then passed to
                        // setTime.
                        selectedDate = FormInputHelper.dateFromParseError(e);
                    }
                    c.setTime(selectedDate);
                }

                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same base that DatePickerDialog expects, so no
                // adjustment is needed.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikAddBeneficiary.this, new DateSetListener(TeldevikAddBeneficiary.this), year, month, day);

                FormInputHelper.showMaxDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyButtonEffect(addButton);

        // Sent last, after every view is bound, because its reply fills bankInput.
        requestState = STATE_LOAD_BANKS;
        new ApiRequest(this, this, ApiUrls.TELDEVIK_BANK_LIST, new HashMap<>(),this, true).execute();
    }

    /**
     * Up acts like back: the activity closes without RESULT_OK, so the caller does not reload.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
