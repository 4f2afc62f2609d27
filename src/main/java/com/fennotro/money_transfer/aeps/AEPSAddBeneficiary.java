/*
 * Collects a beneficiary's name, bank, IFSC code and account number, checks them, and posts them
 * to the add or update AEPS beneficiary endpoint. onCreate binds the views and starts the bank
 * list request. When the launching intent carries both a "Beneficiary" and an "isUpdate" extra,
 * onCreate also fills the form from that beneficiary. The bank list arrives through onResult or
 * the bank list branch of onResponse, either of which fills the bank dropdown and links a pick to
 * the hidden bank ID view. onAddClick validates the form against that list and sends the request,
 * and onResponse reads the reply and, on success, returns RESULT_OK to the caller and closes.
 */
package com.fennotro.money_transfer.aeps;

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
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.BankItem;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ListCallback;

/**
 * Serves as the response listener for its own ApiRequest and as the list callback for the bank
 * list, so currentRequest is what tells onResponse which kind of reply it is handling.
 */
public class AEPSAddBeneficiary extends AppCompatActivity implements ResponseListener2, ListCallback {

    public TextInputEditText beneficiaryNameInput, ifscCodeInput, accountNumberInput;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    /**
     * onResponse compares this with bankListRequest (1) and addRequest (2); it starts at 0, which
     * matches neither branch, until onAddClick sets it.
     */
    public Integer currentRequest = 0;
    public final Integer bankListRequest = 1, addRequest = 2;
    /**
     * onAddClick accepts a bank only if its name matches an entry here, so while this list is
     * empty every bank the user types is rejected as invalid.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();
    /**
     * Hidden holder for the chosen bank's ID, filled by a dropdown pick or from the edited
     * beneficiary; onAddClick does not read it when building parameters.
     */
    public TextView bankIdView;
    public AEPSBeneficiary beneficiary;
    /**
     * isUpdate is read from the intent in the same block that sets beneficiary, so when it is true
     * beneficiary is set as well.
     */
    public Boolean isUpdate = false;

    @Override
    public void onResult(ArrayList<BankItem> items) {
        // Replacing the list means later validation in onAddClick checks against the banks just
        // received.
        bankList = items;

        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankInput.setAdapter(adapter);
        // Suggestions appear only once at least three characters are typed, e.g. "Sta" shows
        // matches but "St" shows none.
        bankInput.setThreshold(3);

        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter, not bankList, because position counts within the
                // filtered suggestions, not the full list.
                BankItem item = (BankItem) bankInput.getAdapter().getItem(position);
                bankIdView.setText(item.bankId);
            }
        });
    }

    /**
     * Checks name, then bank, then IFSC, then account number, and stops at the first field that
     * fails, setting its error and focusing it; only when every check passes is the request built
     * and sent.
     */
    public void onAddClick(View view) {
        Boolean valid = false;
        View focusView = null;

        if (!FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            if (!FormInputHelper.dropdownTextEquals(bankInput, "")) {
                String selectedBankName = FormInputHelper.getTrimmedText(bankInput);
                Boolean isBankAvailable = false;
                // The scan does not stop at a match; each list name is trimmed and compared with
                // equals, so case must match exactly, e.g. "state bank" does not match "State
                // Bank".
                for (int i = 0; i < bankList.size(); i++) {
                    BankItem bank = bankList.get(i);
                    String bn = bank.bankName.trim();
                    if (bn.equals(selectedBankName)) isBankAvailable = true;
                }
                if (isBankAvailable) {
                    if (!FormInputHelper.textEquals(ifscCodeInput, "")) {
                        // With the 11-character length filter set in onCreate, this check in
                        // effect demands exactly 11 characters; a 10-character code fails here.
                        if (FormInputHelper.getTextLength(ifscCodeInput) >= 11) {
                            if (!FormInputHelper.textEquals(accountNumberInput, "")) {
                                valid = true;
                            } else {
                                valid = false;
                                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                                focusView = accountNumberInput;
                                focusView.requestFocus();
                            }
                        } else {
                            valid = false;
                            ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                            focusView = ifscCodeInput;
                            focusView.requestFocus();
                        }
                    } else {
                        valid = false;
                        ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        focusView = ifscCodeInput;
                        focusView.requestFocus();
                    }
                } else {
                    valid = false;
                    bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                    focusView = bankInput;
                    focusView.requestFocus();
                }
            } else {
                valid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_bank));
                focusView = bankInput;
                focusView.requestFocus();
            }
        } else {
            valid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
            focusView.requestFocus();
        }

        if (valid) {
            // Set before sending so that onResponse treats the reply as an add or update result.
            currentRequest = addRequest;
            String url = ApiUrls.addAepsBeneficiary;

            HashMap<String, String> params = new HashMap<>();
            // Mobile number and bank name are encrypted here, while the three form fields are
            // added by putEncodedText under the server's keys.
            params.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
            params.put("bank_name", AppUtils.encryptAes(bankInput.getText().toString().trim()));
            FormInputHelper.putEncodedText(accountNumberInput, params, "account_number");
            FormInputHelper.putEncodedText(ifscCodeInput, params, "ifsc");
            FormInputHelper.putEncodedText(beneficiaryNameInput, params, "bene_name");

            // Editing reuses the same parameters but posts to the update endpoint and adds the
            // beneficiary's encrypted ID to name the record.
            if (isUpdate) {
                url = ApiUrls.updateAepsBeneficiary;
                params.put("id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
            }

            new ApiRequest(this, this, url, params, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Error replies are ignored; otherwise the branch is chosen by currentRequest.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(addRequest) == 0) {
                // The add and update endpoints may answer with a bare "1" for success or "2" for
                // failure, or else with a JSON object carrying status and message.
                if (result.equals("1")) {
                    int messageID = (isUpdate) ? R.string.beneficiary_updated_successfully : R.string.beneficiary_added_successfully;
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(messageID));
                    // RESULT_OK lets AEPSBeneficiaries reload its list, since it starts this
                    // screen with request code 1111.
                    setResult(RESULT_OK, new Intent(AEPSAddBeneficiary.this, AEPSBeneficiaries.class));
                    finish();
                } else if (result.equals("2")) {
                    int messageID = (isUpdate) ? R.string.failed_to_update_beneficiary : R.string.failed_to_add_beneficiary;

                    AppUtils.showToast(this, MessageType.FAILURE, getResources().getString(messageID));
                } else {
                    // For a JSON reply the message is always shown, and the screen closes with
                    // RESULT_OK only when status is "1"; a reply that is neither "1", "2" nor
                    // valid JSON is only logged.
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        String message = jsonObj.getString("message");
                        AppUtils.showToast(this, MessageType.INFO, message);
                        if (status.equals("1")) {
                            setResult(RESULT_OK, new Intent(AEPSAddBeneficiary.this, AEPSBeneficiaries.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentRequest.compareTo(bankListRequest) == 0) {
                // Starting from an empty list means a failed or malformed reply leaves no old
                // banks behind; the adapter below is still rebuilt, giving an empty dropdown.
                bankList = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String bankName = jsonObject1.getString("bank_name");
                            String ifscCode = jsonObject1.getString("branch_ifsc");

                            // This reply gives no bank ID, so the bank ID argument here is an
                            // empty string.
                            BankItem bank = new BankItem("", bankName, ifscCode);
                            bankList.add(bank);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.FAILURE, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                bankInput.setAdapter(adapter);
                bankInput.setThreshold(3);

                // Picking a bank also fills in its IFSC code
                bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BankItem item = (BankItem) bankInput.getAdapter().getItem(position);
                        bankIdView.setText(item.bankId);
                        ifscCodeInput.setText(item.ifsc);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // AllCaps turns typed letters to upper case, and LengthFilter stops input past 11
        // characters to match the check in onAddClick.
        ifscCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list is delivered through onResult
        new u9_2(this, this, ApiUrls.bankList, new HashMap<String, String>(), this, Boolean.TRUE, 1).f();

        ViewUtils.applyClickEffect(addButton);

        Intent intent = getIntent();
        // Both extras must be present for the form to be filled; the edit button in
        // AEPSBeneficiaries sends both, while a launch with neither shows an empty add form.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("isUpdate")) {
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            isUpdate = intent.getBooleanExtra("isUpdate", false);
            beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
            ifscCodeInput.setText(beneficiary.getIfsc_code());
            accountNumberInput.setText(beneficiary.getAccount_number());
            // Setting the text does not count as a dropdown pick, so bankIdView is filled straight
            // from the beneficiary.
            bankInput.setText(beneficiary.getBank_name());
            bankIdView.setText(beneficiary.getBank_id());

            if (isUpdate) {
                getSupportActionBar().setTitle(R.string.edit_beneficiary);
                addButton.setText(R.string.update);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, closing the screen without setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
