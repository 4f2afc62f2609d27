/*
 * Screen for adding a settlement beneficiary. On creation it requests the bank list and loads it
 * into the bank autocomplete; the Add button validates the form and posts the new beneficiary.
 * Both requests report to this activity's onResponse, so the state field records which request is
 * outstanding and picks the parsing branch. Choosing a bank suggestion writes that bank's id into
 * bankId, and submission checks this id against the loaded list. On a successful add the activity
 * returns RESULT_OK and finishes, which the list screen uses to reload.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;

public class TeldevikAEPSAddBeneficiary extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    public TextView bankId;

    /**
     * Filled only by the bank-list response. Until that arrives it is empty, so every bank id
     * fails the check in onAddClick.
     */
    public ArrayList<TeldevikAddBeneficiary.BankItem> banks = new ArrayList<>();
    // Tracks which request the next response belongs to
    public Integer state = 0;
    /**
     * Values for state. The initial 0 matches neither branch of onResponse, so such a reply would
     * be ignored.
     */
    public final Integer STATE_LOAD_BANKS = 1, STATE_ADD_BENEFICIARY = 2;

    /**
     * Bound from the layout. Checks run in a fixed order and stop at the first failing field,
     * which gets the error and the focus, so only one error shows per click.
     */
    public void onAddClick(View v) {

        Boolean isValidated = false;

        if (FormInputHelper.textEquals(beneficiaryName, "")) {
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
        } else if (ValidationUtils.textViewEquals(bankId, "") || FormInputHelper.autoCompleteTextEquals(bankInput, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            bankInput.requestFocus();
        } else {
            String bankID = FormInputHelper.getTrimmedText(bankId);
            ArrayList<TeldevikAddBeneficiary.BankItem> bankList = banks;
            Boolean isBankIdValid = false;
            // Linear scan of the loaded banks. Each stored id is trimmed before being compared
            // with the already trimmed entered id, and the scan continues after a match.
            for (int i = 0; i<bankList.size(); i++) {
                if (bankList.get(i).bankId.trim().equals(bankID)) {
                    isBankIdValid = true;
                }
            }

            if (isBankIdValid) {
                if (FormInputHelper.textEquals(ifscCode, "")) {
                    ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    ifscCode.requestFocus();
                } else if (FormInputHelper.getTextLength(ifscCode) < 11) {
                    ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    ifscCode.requestFocus();
                } else if (FormInputHelper.textEquals(accountNumber, "")) {
                    accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                    accountNumber.requestFocus();
                } else {
                    isValidated = true;
                }
            } else {
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankInput.requestFocus();
            }
        }

        if ((isValidated)) {
            HashMap<String, String> postData = new HashMap<>();
            // bank_id is put through ValidationUtils.putText, while the other three fields go
            // through putEncodedText.
            ValidationUtils.putText(bankId, postData, "bank_id");
            FormInputHelper.putEncodedText(accountNumber, postData, "account_number");
            FormInputHelper.putEncodedText(ifscCode, postData, "ifsc");
            FormInputHelper.putEncodedText(beneficiaryName, postData, "bene_name");

            // Must be set before execute so onResponse parses the reply as an add result and not
            // as a bank list.
            state = STATE_ADD_BENEFICIARY;
            new ApiRequest(TeldevikAEPSAddBeneficiary.this, TeldevikAEPSAddBeneficiary.this, ApiUrls.TELDEVIK_AEPS_ADD_BENEFICIARY, postData, TeldevikAEPSAddBeneficiary.this, true).execute();
        }
    }

    /**
     * Error replies are dropped without any message; otherwise the reply is parsed according to
     * state.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (state.compareTo(STATE_LOAD_BANKS) == 0) {
                // The list is replaced, not appended to. A JSON failure partway through keeps the
                // banks parsed so far, and the adapter below is still built from them.
                banks = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i<array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String bankID = jsonObject.getString("BANKID");
                        String bankName = jsonObject.getString("BANKNAME");
                        TeldevikAddBeneficiary.BankItem bankItem = new TeldevikAddBeneficiary.BankItem(bankID, bankName);
                        banks.add(bankItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<TeldevikAddBeneficiary.BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                // Suggestions appear only after three characters have been typed.
                bankInput.setThreshold(3);

                bankInput.setOnItemClickListener((parent, view, position, id) -> {
                    // The item is read from the adapter, which shows the filtered suggestions,
                    // rather than from banks by position, so the id matches the row that was
                    // tapped.
                    TeldevikAddBeneficiary.BankItem bankItem = (TeldevikAddBeneficiary.BankItem) parent.getAdapter().getItem(position);
                    bankId.setText(bankItem.bankId);
                });
            } else if (state.compareTo(STATE_ADD_BENEFICIARY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Only status "1" counts as success. Any other value keeps the screen open and
                    // shows the server message.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                        // RESULT_OK is what TeldevikAEPSBeneficiaries checks under request code
                        // 1234 to reload its list. The intent carries no extras.
                        setResult(Activity.RESULT_OK, new Intent(TeldevikAEPSAddBeneficiary.this, TeldevikAEPSBeneficiaries.class));
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankId = findViewById(R.id.txtBankID);

        // AllCaps upper-cases the IFSC as it is typed, and LengthFilter caps it at 11 characters,
        // which pairs with the minimum-length check in onAddClick.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Set before the request is sent so the reply is parsed as the bank list.
        state = STATE_LOAD_BANKS;
        new ApiRequest(TeldevikAEPSAddBeneficiary.this, TeldevikAEPSAddBeneficiary.this, ApiUrls.TELDEVIK_AEPS_BANK_LIST, new HashMap<>(),TeldevikAEPSAddBeneficiary.this, true).execute();

        ViewUtils.applyStyle(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
