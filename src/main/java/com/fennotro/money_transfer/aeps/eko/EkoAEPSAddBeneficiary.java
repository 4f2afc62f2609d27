/*
 * Collects a beneficiary's name, bank, IFSC code and account number, checks them, and posts them
 * to the add-beneficiary endpoint. onCreate binds the views, limits the IFSC field and starts the
 * bank-list request. onBankListLoaded fills the bank field's suggestions, and picking a suggestion
 * copies its bank id into bankIdView and its IFSC into the IFSC field. onAddClick checks the
 * chosen id against that loaded list, so no bank can pass until the list has arrived. A reply with
 * status "1" hands RESULT_OK back to the caller and closes the screen.
 */
package com.fennotro.money_transfer.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;

import app.network.BankItem;
import bank.BankListListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;

import app.util.ValidationUtils;

public class EkoAEPSAddBeneficiary extends AppCompatActivity implements BankListListener, ResponseListener2 {

    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput;
    public AutoCompleteTextView bankNameInput;
    public Button addButton;
    public TextView bankIdView;
    /**
     * Replaced as a whole by onBankListLoaded and empty until then, so every bank check in
     * onAddClick fails while the list is still loading.
     */
    public ArrayList<BankItem> bankItems = new ArrayList<>();

    /**
     * Checks the fields in a fixed order and stops at the first failure: name, then bank present,
     * then bank id found in the loaded list, then IFSC present, IFSC length, and account number.
     * Only that first failing field gets an error and focus, and nothing is sent unless every
     * check passes.
     */
    public void onAddClick(View view) {

        Boolean valid = true;

        if (FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            valid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryNameInput.requestFocus();
        } else if (!ValidationUtils.textViewEquals(bankIdView, "") && !FormInputHelper.autoCompleteTextEquals(bankNameInput, "")) {
            String bankId = FormInputHelper.getTrimmedText(bankIdView);
            ArrayList<BankItem> bankItemList = bankItems;

            // The selected bank must be one of the loaded banks
            Boolean isValidBank = false;
            for (int i = 0; i < bankItemList.size(); i++){
                if (bankItemList.get(i).bankId.trim().equals(bankId)) {
                    isValidBank = true;
                }
            }

            if (!isValidBank){
                valid = false;
                bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankNameInput.requestFocus();
            } else if (FormInputHelper.textEquals(ifscInput, "")) {
                valid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                ifscInput.requestFocus();
            } else if (FormInputHelper.getTextLength(ifscInput) < 11) {
                valid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                ifscInput.requestFocus();
            } else if (FormInputHelper.textEquals(accountNumberInput, "")) {
                valid = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                accountNumberInput.requestFocus();
            }
        } else {
            valid = false;
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            bankNameInput.requestFocus();
        }

        if (valid) {
            // Only the IFSC is trimmed and passed straight to AppUtils.encryptAes here; the other
            // three values go through the helper methods with their own keys.
            HashMap<String, String> jsonParams = new HashMap<>();
            ValidationUtils.putTextValue(bankIdView, jsonParams, "BankID");
            FormInputHelper.putEncodedText(beneficiaryNameInput, jsonParams, "bene_name");
            FormInputHelper.putEncodedText(accountNumberInput, jsonParams, "account_number");
            jsonParams.put("ifsc", AppUtils.encryptAes(ifscInput.getText().toString().trim()));

            // The activity is passed in as the response listener, so the server's reply comes back
            // to onResponse below.
            new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, jsonParams, this, true).execute();
        }
    }

    /**
     * Does nothing on an error response, and a reply that is not JSON or lacks "status" or
     * "message" only prints the exception. Status "1" shows the message as a success toast and
     * closes the screen; any other status shows it as an error and keeps the form open for another
     * try.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");

                if (status.equals("1")) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    // The intent carries no extras; the caller learns only from RESULT_OK that a
                    // beneficiary was added.
                    Intent intent = new Intent(this, AEPSBeneficiaries.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        bankNameInput = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        addButton = (Button) findViewById(R.id.btnAdd);
        bankIdView = (TextView) findViewById(R.id.txtBankID);

        // AllCaps turns typed letters into capitals and LengthFilter blocks input past 11
        // characters, the same 11 that onAddClick requires as a minimum.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Loads the bank list; the result arrives in onBankListLoaded
        new u9_2(this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, true, 7).f();

        ViewUtils.applyTouchEffect(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBankListLoaded(ArrayList<BankItem> banks) {
        bankItems = banks;
        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
        bankNameInput.setAdapter(adapter);
        // With a threshold of 3, suggestions appear only once three characters have been typed.
        bankNameInput.setThreshold(3);
        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the adapter, not bankItems, because position counts rows
                // in the filtered suggestion list. Picking a bank overwrites any IFSC typed
                // earlier with the bank's own value.
                BankItem item = (BankItem) bankNameInput.getAdapter().getItem(position);
                bankIdView.setText(item.bankId);
                ifscInput.setText(item.ifsc);
            }
        });
    }
}
