/*
 * Collects a new beneficiary's name, bank, IFSC code, account number and mobile number for the
 * customer whose mobile arrives in the MobileNumber extra, and submits it either for account
 * verification or for adding. On creation it requests the bank list; onBankListLoaded stores it
 * and wires the bank autocomplete, whose selection fills the bank ID and IFSC fields. Both button
 * handlers run validateInputs, record which request they sent in requestType and start an
 * ApiRequest with this activity as listener. onResponse then branches on requestType to read the
 * reply. A successful add returns RESULT_OK and closes; a successful verification shows the
 * account holder's name in a dialog.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.network.BankItem;
import bank.BankListListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.ValidationUtils;

public class EkoAddRecipient extends AppCompatActivity implements ResponseListener2, BankListListener {

    /**
     * Customer mobile number from the MobileNumber extra, sent encrypted with each add request; it
     * stays null when the extra is missing.
     */
    public String mobileNumber;
    public TextInputEditText beneficiaryNameInput, ifscCodeInput, accountNumberInput, beneficiaryMobileInput;
    public AutoCompleteTextView bankNameInput;
    public Button addButton, verifyInputButton;
    /**
     * Holds the selected bank's ID, filled only by picking a bank from the dropdown;
     * validateInputs and onAddClick read the bank from here rather than from the typed name.
     */
    public TextView bankIdView;

    /**
     * Which request is in flight, REQUEST_ADD or REQUEST_VERIFY, set just before each ApiRequest;
     * while it is still 0 a delivered response matches neither branch of onResponse and is
     * ignored.
     */
    public Integer requestType = 0;

    /**
     * Assigned only in onBankListLoaded; validateInputs iterates it, so a bank ID can only pass
     * once the list has been loaded.
     */
    public ArrayList<BankItem> bankList;

    public TextInputLayout beneficiaryNameLayout;

    /**
     * onResponse compares these through compareTo, which compares the numeric values of the boxed
     * Integers.
     */
    public final Integer REQUEST_ADD = 2, REQUEST_VERIFY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        beneficiaryMobileInput = findViewById(R.id.txtBeneficiaryMobile);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyInputButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // IFSC input is forced to upper case and capped at 11 characters; since validateInputs
        // rejects fewer than 11, exactly 11 characters pass, and for example 10 typed characters
        // fail the length check.
        ifscCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Loads the bank list; delivered through setBankList
        HashMap<String, String> params = new HashMap<>();
        new u9_2(this, this, ApiUrls.EKO_BANK_LIST, params,
                this, true, 7).f();

        ViewUtils.disableButtons(addButton, verifyInputButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values, so the branch follows the last request type
            // set by onAddClick or onVerifyClick.
            if (requestType.compareTo(REQUEST_ADD) == 0) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    // For the add call only status "2" counts as success: the caller receives
                    // RESULT_OK and this screen closes; any other status is shown as an error
                    // toast and the form stays open.
                    if (status.equals("2")) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                        Intent intent = new Intent(EkoAddRecipient.this, EkoRecipients.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_VERIFY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The verify call reports success with status "1" and carries the account
                    // holder's name, which the dialog shows beside the bank, IFSC and account
                    // number as currently typed in the form.
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so back presses and taps outside do not dismiss it; the
                        // OK button's DialogConfirmListener, given the dialog and the verified
                        // name, handles it.
                        builder.setCancelable(false);
                        View viewInflated = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog, null);
                        TextView tvMessage = viewInflated.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = viewInflated.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = viewInflated.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = viewInflated.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = viewInflated.findViewById(R.id.tvAccountNumber);
                        Button btnOK = viewInflated.findViewById(R.id.btnOK);
                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        tvBank.setText(bankNameInput.getText().toString().trim());
                        tvIFSCCode.setText(ifscCodeInput.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberInput.getText().toString().trim());
                        builder.setView(viewInflated);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        btnOK.setOnClickListener(new DialogConfirmListener(this, dialog, name));
                        ViewUtils.disableButtons(btnOK);
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the beneficiary for addition once validateInputs passes; the customer's own mobile is
     * encrypted directly as mobile_number while the beneficiary's mobile goes as bene_mobile, and
     * the bank comes from the ID view, not the typed bank name.
     */
    public void onAddClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            ValidationUtils.putEncodedText(bankIdView, params, "bank");
            FormInputHelper.putEncodedText(beneficiaryNameInput, params, "bene_name");
            FormInputHelper.putEncodedText(beneficiaryMobileInput, params, "bene_mobile");
            FormInputHelper.putEncodedText(ifscCodeInput, params, "ifsc");
            FormInputHelper.putEncodedText(accountNumberInput, params, "account_number");

            // Set before execute so onResponse parses the reply as an add result.
            requestType = REQUEST_ADD;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_ADD_RECIPIENT,
                    params, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Verification sends the form under different keys: the beneficiary's mobile goes as
     * mobile_number and the IFSC as ifsc_code, and neither the customer's number nor the bank ID
     * is included.
     */
    public void onVerifyClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putEncodedText(beneficiaryMobileInput, params, "mobile_number");
            FormInputHelper.putEncodedText(ifscCodeInput, params, "ifsc_code");
            FormInputHelper.putEncodedText(accountNumberInput, params, "account_number");
            FormInputHelper.putEncodedText(beneficiaryNameInput, params, "bene_name");

            // Set before execute so onResponse builds the verification dialog instead of treating
            // the reply as an add.
            requestType = REQUEST_VERIFY;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_VERIFY_ACCOUNT, params, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting an error on that
     * field and focusing it; returns true only when every check passes. The order is name, bank ID
     * present, bank ID in bankList, IFSC present, IFSC length, account number, beneficiary mobile
     * present, beneficiary mobile length.
     */
    public final Boolean validateInputs() {
        Boolean flag = false;
        View focusView = null;

        if (FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
        } else if (ValidationUtils.textEquals(bankIdView, "")) {
            bankNameInput.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankNameInput;
        } else {
            String bankID = FormInputHelper.getTrimmedText(bankIdView);
            BankItem bankItem;
            Boolean bankFlag = false;
            // Scans the whole list comparing trimmed IDs; a match anywhere sets bankFlag, and an
            // ID not in the current list fails the check below.
            for (int i = 0; i < bankList.size(); i++) {
                bankItem = bankList.get(i);
                if (bankItem.bankId.trim().equals(bankID)) {
                    bankFlag = true;
                }
            }

            if (!bankFlag) {
                bankNameInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankNameInput;
            } else if (FormInputHelper.textEquals(ifscCodeInput, "")) {
                ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscCodeInput;
            } else if (FormInputHelper.getTextLength(ifscCodeInput) < 11) {
                ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscCodeInput;
            } else if (FormInputHelper.textEquals(accountNumberInput, "")) {
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberInput;
            } else if (FormInputHelper.textEquals(beneficiaryMobileInput, "")) {
                beneficiaryMobileInput.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                focusView = beneficiaryMobileInput;
            } else if ((FormInputHelper.getTextLength(beneficiaryMobileInput) != 10) || !FormInputHelper.hasText(beneficiaryMobileInput)) {
                beneficiaryMobileInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                focusView = beneficiaryMobileInput;
            } else {
                flag = true;
            }
        }

        // Focus moves to the first failing field only; on success no focus change happens.
        if (focusView != null) {
            focusView.requestFocus();
        }
        return flag;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBankListLoaded(ArrayList<BankItem> b) {
        bankList = b;

        // ArrayAdapter renders each BankItem through its toString, and the autocomplete filters on
        // that same text.
        ArrayAdapter<BankItem> bankAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankNameInput.setAdapter(bankAdapter);
        // Suggestions appear only after 3 characters are typed.
        bankNameInput.setThreshold(3);
        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the filtered suggestions, so the item is read from the
                // adapter rather than bankList, where the same index would name a different bank
                // once filtering has narrowed the list; the pick also overwrites any IFSC typed
                // earlier with the item's code.
                BankItem selectedBank = (BankItem) bankNameInput.getAdapter().getItem(position);
                bankIdView.setText(selectedBank.bankId);
                ifscCodeInput.setText(selectedBank.ifscCode);
            }
        });
    }
}
