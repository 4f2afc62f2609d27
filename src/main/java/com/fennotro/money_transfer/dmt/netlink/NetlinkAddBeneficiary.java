/*
 * Adds a bank beneficiary to a Netlink sender, or first checks the account through a verify
 * request. On start it fetches the bank list, which fills the bank autocomplete. The resulting
 * banks list is also what validateInputs checks the chosen bank id against, so add and verify
 * depend on that fetch having finished. All three requests share one listener, onResponse. The
 * requestType field, set just before each request starts, decides how a reply is parsed. A
 * successful add finishes with RESULT_OK. A successful verify shows a dialog with the account
 * holder name from the server.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ValidationUtils;
import kd.BankItemClickListener;
import kd.VerifyDialogClickListener;
import app.network.BankItem;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class NetlinkAddBeneficiary extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput;
    public AutoCompleteTextView bankInput;
    /**
     * Holds the id of the chosen bank. validateInputs requires it to match an id in banks, and
     * onAddClick sends it as "bank".
     */
    public TextView bankIdView;
    public Button addButton, verifyButton;
    public TextInputLayout beneficiaryNameLayout;
    public String senderId, mobileNumber;
    // Tells which request the next response belongs to
    public Integer requestType = 0;
    /**
     * Values 1, 2 and 3. The initial value 0 matches none of them, so a reply that arrives before
     * any request is dropped. Only the most recently started request's type is kept.
     */
    public final Integer fetchBanksRequest = 1, addRequest = 2, verifyRequest = 3;
    /**
     * Rebuilt by every bank-list reply and read by validateInputs.
     */
    public ArrayList<BankItem> banks;

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are dropped whatever the request type.
        if (!isError) {
            // compareTo compares the boxed Integer values, so the check does not depend on object
            // identity.
            if (requestType.compareTo(addRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" closes the screen with OK for the caller. Any other status shows
                    // the server message and leaves the form filled in for another attempt.
                    if (status.equals("1")) {
                        AppUtils.showToast(NetlinkAddBeneficiary.this, MessageType.SUCCESS, message);
                        setResult(RESULT_OK, new Intent(NetlinkAddBeneficiary.this, NetlinkBeneficiaries.class));
                        finish();
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(verifyRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        // The account holder name comes from the reply's top-level name field and
                        // is passed to the dialog's OK handler.
                        String accountHolderName = jsonObject.getString("name");
                        AlertDialog.Builder builder = new AlertDialog.Builder(NetlinkAddBeneficiary.this);
                        // A non-cancelable dialog can only be closed through btnOK, whose
                        // VerifyDialogClickListener receives both the dialog and the holder name.
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(NetlinkAddBeneficiary.this);
                        View dialogLayout = inflater.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogLayout.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = dialogLayout.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = dialogLayout.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = dialogLayout.findViewById(R.id.tvAccountNumber);
                        Button btnOK = dialogLayout.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(accountHolderName);
                        tvMessage.setText(message);
                        // Bank, IFSC and account number in the dialog echo what was typed in the
                        // form, not values from the reply.
                        tvBank.setText(bankInput.getText().toString().trim());
                        tvIFSCCode.setText(ifscInput.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberInput.getText().toString().trim());

                        builder.setView(dialogLayout);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        btnOK.setOnClickListener(new VerifyDialogClickListener(NetlinkAddBeneficiary.this, dialog, accountHolderName));
                        ViewUtils.setupButtons(btnOK);
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(fetchBanksRequest) == 0) {
                // Each fetch replaces the list before parsing. If the status is not "1" or parsing
                // fails, the list stays empty or partial, and validateInputs rejects any bank that
                // is missing from it.
                banks = new ArrayList<BankItem>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String name = jsonObject1.getString("name");
                            String bankId = jsonObject1.getString("bankID");
                            String defaultIFSC = jsonObject1.getString("defaultIFSC");
                            BankItem bankItem = new BankItem(bankId, name, defaultIFSC);
                            banks.add(bankItem);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is attached even after an error status or a parse failure, holding
                // whatever items were added. With a threshold of 3, suggestions appear only after
                // three characters, such as "Sta".
                ArrayAdapter<BankItem> arrayAdapter = new ArrayAdapter<BankItem>(this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(arrayAdapter);
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BankItemClickListener(this));
            }
        }
    }

    /**
     * Sends the bank id held in bankIdView under "bank", along with the sender and beneficiary
     * fields.
     */
    public void onAddClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            postData.put("sender_id", AppUtils.encryptAes(senderId));
            FormInputHelper.putEncodedText(beneficiaryNameInput, postData, "bene_name");
            ValidationUtils.putEncodedText(bankIdView, postData, "bank");
            FormInputHelper.putEncodedText(accountNumberInput, postData, "account_number");
            FormInputHelper.putEncodedText(ifscInput, postData, "ifsc");
            // Set before execute so that the reply is parsed as an add result.
            requestType = addRequest;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.NETLINK_ADD_BENEFICIARY, postData, this, true);
            apiRequest.execute();
        }
    }

    public void onVerifyClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            // Unlike add, verify sends the bank name as typed in bankInput under "bank", not the
            // id.
            postData.put("bank", AppUtils.encryptAes(bankInput.getText().toString().trim()));
            FormInputHelper.putEncodedText(accountNumberInput, postData, "account_number");
            FormInputHelper.putEncodedText(ifscInput, postData, "ifsc");
            postData.put("sender_id", AppUtils.encryptAes(senderId));
            FormInputHelper.putEncodedText(beneficiaryNameInput, postData, "bene_name");

            requestType = verifyRequest;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.NETLINK_VERIFY_ACCOUNT, postData, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            senderId = intent.getStringExtra("SenderID");
        }

        // AllCaps turns "sbin" into "SBIN", and the length filter caps input at 11 characters.
        // Together with the length check in validateInputs, a valid IFSC is exactly 11 characters.
        ifscInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // The bank list is requested with an empty body as soon as the screen opens.
        requestType = fetchBanksRequest;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.NETLINK_BANK_LIST, new HashMap<>(), this, true);
        apiRequest.execute();
        ViewUtils.setupButtons(addButton, verifyButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks name, bank presence, bank membership in banks, IFSC, and account number, in that
     * order, stopping at the first failure. The account number is only checked for being
     * non-empty.
     */
    public final Boolean validateInputs() {
        Boolean cancel = false;
        View focusView = null;

        String bankId = "";

        if (FormInputHelper.textEquals(beneficiaryNameInput, "")) {
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            cancel = true;
            focusView = beneficiaryNameInput;
        } else if (ValidationUtils.textEquals(bankIdView, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            cancel = true;
            focusView = bankInput;
        } else {
            bankId	= FormInputHelper.getTrimmedText(bankIdView);

            boolean exists = false;
            // The loop does not stop at a match; exists ends true if any bank's trimmed id equals
            // the selected id.
            for (int i = 0; i < banks.size(); i++) {
                if (banks.get(i).bankId.trim().equals(bankId)) {
                    exists = true;
                }
            }

            if (!exists) {
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                cancel = true;
                focusView = bankInput;
            } else if (FormInputHelper.textEquals(ifscInput, "")) {
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                cancel = true;
                focusView = ifscInput;
            } else if (FormInputHelper.getTextLength(ifscInput) < 11) {
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                cancel = true;
                focusView = ifscInput;
            } else if (FormInputHelper.textEquals(accountNumberInput, "")) {
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                cancel = true;
                focusView = accountNumberInput;
            }
        }

        // Every failing branch sets focusView, so it is never null here when cancel is true.
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }
}
