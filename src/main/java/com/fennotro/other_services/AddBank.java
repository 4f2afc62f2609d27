/*
 * Lets the user add a new bank account or edit a saved one, checks the form and sends it to the
 * ADD_CUSTOMER_BANK endpoint. onCreate binds the fields and sets up the fixed account-type
 * dropdown. It then reads the intent extras to tell which caller opened the screen, or to fill the
 * form for editing, and hands u9_2 the BANK_LIST url with this activity as listener. onResult
 * stores the bank suggestions that onAddClick later checks the typed bank against. onAddClick sets
 * requestType to addRequestType before it sends, and onResponse acts only when that match holds.
 * On success the activity returns RESULT_OK to its caller and closes.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.data.CustomerBank;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.wallet.FundRequest;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BankItem;
import app.network.ListCallback;
import app.network.MessageType;
import app.network.OrderFilter;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class AddBank extends AppCompatActivity implements ResponseListener2, ListCallback {

    public AutoCompleteTextView bankView;
    public TextView bankIdView;
    public TextInputEditText accountHolderView,accountNumberView,branchView,ifscView,mobileView;
    public AutoCompleteTextView accountTypeView;
    public Button addButton;
    /**
     * Mode flags set from intent extras in onCreate. Because the extras are checked in an else-if
     * chain, at most one of them becomes true, and that flag picks the toast text and the target
     * class of the result intent.
     */
    public Boolean isFundRequest = false, isEdit = false, isOfflineTransfer = false;
    /**
     * Server id of the record being edited. It is sent as the encrypted "id" parameter only when
     * isEdit is true, so an add request carries no id.
     */
    public String bankRecordId = "";
    /**
     * Stays 0 until onAddClick submits, so onResponse ignores any response that arrives before a
     * save has been sent.
     */
    public Integer requestType = 0;
    public final Integer addRequestType = 2;

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            // A response equal to the string of RequestTypes.CANCEL_ORDER counts as a successful
            // save, and one equal to CANCEL_FAILED counts as a failure. Any other text is ignored
            // and shows no toast.
            if (requestType.compareTo(addRequestType) == 0) {
                if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                    if (isEdit) {
                        AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.bank_updated_successfully));
                    } else {
                        AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.bank_added_successfully));
                    }
                    // The intent's target class only labels the result; setResult does not start
                    // that activity. CustomerBanks reloads its list when it gets RESULT_OK for
                    // request code 1111.
                    Intent intent;
                    if (isFundRequest) {
                        intent = new Intent(AddBank.this, FundRequest.class);
                    } else if (isOfflineTransfer) {
                        intent = new Intent(AddBank.this, EkoOfflineBankTransfer.class);
                    } else {
                        intent = new Intent(AddBank.this, CustomerBanks.class);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    if (isEdit) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_update_bank));
                    } else {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_add_bank));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(R.string.add_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankIdView= findViewById(R.id.txtBankID);
        bankView = findViewById(R.id.txtBank);
        accountHolderView = findViewById(R.id.txtAccountHolderName);
        accountNumberView = findViewById(R.id.txtAccountNumber);
        ifscView = findViewById(R.id.txtIFSCCode);
        branchView = findViewById(R.id.txtBranch);
        mobileView = findViewById(R.id.txtMobileNumber);
        addButton = findViewById(R.id.btnAdd);
        accountTypeView = findViewById(R.id.txtAccountType);
        // A click opens the dropdown directly, because the adapter's filter never turns typed text
        // into matches.
        accountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTypeView.showDropDown();
            }
        });
        // Letters are capitalised as they are typed and any character past the 11th is rejected.
        // As a result, onAddClick's len == 11 check fails only when the code is too short, for
        // example 10 characters.
        ifscView.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // These two labels are also matched back to codes in onAddClick and read from codes in
        // onCreate, so they must stay the same strings in all three places.
        ArrayList<String> typeList = new ArrayList<>();
        typeList.add(getResources().getString(R.string.saving));
        typeList.add(getResources().getString(R.string.current));
        // The overridden getFilter returns null results and publishes nothing, so the adapter
        // keeps showing both types whatever is typed into the box.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, typeList) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    public FilterResults performFiltering(CharSequence charSequence) {
                        return null;
                    }

                    @Override
                    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    }
                };
            }
        };
        accountTypeView.setAdapter(typeAdapter);

        mobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit of the mobile field and marks the field as soon as
                // FormInputHelper.hasText reports false, for example when the field is cleared.
                if(!FormInputHelper.hasText(mobileView)) {
                    mobileView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileView.requestFocus();
                }
            }
        });

        Intent intent = getIntent();
        // Only one set of extras is honoured. isFundRequest wins, edit mode needs both "isEdit"
        // and "Bank", and isOfflineTransfer is read only when neither of the others is present.
        if(intent.hasExtra("isFundRequest")) {
            isFundRequest = intent.getBooleanExtra("isFundRequest", false);
        } else if(intent.hasExtra("isEdit") && intent.hasExtra("Bank")) {
            isEdit = intent.getBooleanExtra("isEdit", false);

            // The "Bank" extra must be a serializable CustomerBank. Its fields fill the form, and
            // its id is kept for the update request.
            CustomerBank customerBank = (CustomerBank) intent.getSerializableExtra("Bank");
            bankRecordId = customerBank.getId();
            bankIdView.setText(customerBank.getBank_id());
            bankView.setText(customerBank.getBank_name());
            accountHolderView.setText(customerBank.getAc_holder_name());
            accountNumberView.setText(customerBank.getAc_number());
            ifscView.setText(customerBank.getIfsc());
            branchView.setText(customerBank.getBranch());
            mobileView.setText(customerBank.getMobile_number());

            // A code equal to neither FILTER_ONE nor FILTER_TWO leaves the type box empty, which
            // blocks the save until the user picks a type.
            if(customerBank.getAc_type().equals(OrderFilter.FILTER_ONE.toString())) {
                accountTypeView.setText(R.string.saving);
            } else if(customerBank.getAc_type().equals(OrderFilter.FILTER_TWO.toString())) {
                accountTypeView.setText(R.string.current);
            }

            addButton.setText(R.string.update);
        } else if(intent.hasExtra("isOfflineTransfer")) {
            isOfflineTransfer = intent.getBooleanExtra("isOfflineTransfer", false);
        }

        // Passes this activity as context and listener objects, together with the BANK_LIST url
        // and an empty parameter map.
        new u9_2(this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, true, 1).f();
        ViewUtils.setupView(addButton);
    }

    /**
     * Checks the fields in form order and stops at the first problem, marking that field with an
     * error and moving focus to it; the account type shows a toast instead. flag becomes true only
     * when every check passes, and only then are the parameters built and the request sent.
     */
    public void onAddClick(View view) {
        Boolean flag;

        if(!ValidationUtils.textEquals(bankIdView, "")) {
            // The chosen id and the trimmed name are checked against the suggestions stored by
            // onResult. bankSuggestions stays empty until that list arrives.
            if (BankItem.isValidBank(FormInputHelper.getTextValue(bankIdView), FormInputHelper.getTrimmedText(bankView), bankSuggestions)) {
                if (FormInputHelper.textEquals(accountHolderView, "")) {
                    flag = false;
                    accountHolderView.setError(getResources().getString(R.string.please_enter_account_holder_name));
                    accountHolderView.requestFocus();
                } else if (FormInputHelper.textEquals(accountNumberView, "")) {
                    flag = false;
                    accountNumberView.setError(getResources().getString(R.string.please_enter_account_number));
                    accountNumberView.requestFocus();
                } else if (FormInputHelper.dropdownTextEquals(accountTypeView, "")) {
                    flag = false;
                    AppUtils.showToast(AddBank.this, MessageType.ERROR, getResources().getString(R.string.please_select_account_type));
                } else if (FormInputHelper.textEquals(ifscView, "")) {
                    flag = false;
                    ifscView.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    ifscView.requestFocus();
                } else {
                    int len = FormInputHelper.getTextLength(ifscView);
                    if (len == 11) {
                        if (FormInputHelper.textEquals(branchView, "")) {
                            flag = false;
                            branchView.setError(getResources().getString(R.string.please_enter_branch));
                            branchView.requestFocus();
                        } else if (FormInputHelper.textEquals(mobileView, "")) {
                            flag = false;
                            mobileView.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                            mobileView.requestFocus();
                        } else {
                            len = FormInputHelper.getTextLength(mobileView);
                            // The text must be exactly 10 characters long and hasText must hold.
                            // For example, a 9-digit entry fails with the valid-number message.
                            if (len == 10 && FormInputHelper.hasText(mobileView)) {
                                flag = true;
                            } else {
                                flag = false;
                                mobileView.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                                mobileView.requestFocus();
                            }
                        }
                    } else {
                        flag = false;
                        ifscView.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        ifscView.requestFocus();
                    }
                }
            } else {
                flag = false;
                bankView.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankView.requestFocus();
            }
        } else {
            flag = false;
            bankView.setError(getResources().getString(R.string.please_enter_bank));
            bankView.requestFocus();
        }

        if(flag) {
            HashMap<String, String> params = new HashMap<>();
            ValidationUtils.putText(bankIdView, params, "bank_id");
            FormInputHelper.putEncodedText(accountHolderView, params, "ac_holder_name");
            FormInputHelper.putEncodedText(accountNumberView, params, "account_number");
            // Turns the displayed label back into its code: saving gives FILTER_ONE and current
            // gives FILTER_TWO. Text that matches neither leaves 0.
            String acType = FormInputHelper.getTrimmedText(accountTypeView);
            int accountTypeInt = 0;
            if(acType.equals(getResources().getString(R.string.saving))) {
                accountTypeInt = OrderFilter.FILTER_ONE;
            } else if(acType.equals(getResources().getString(R.string.current))) {
                accountTypeInt = OrderFilter.FILTER_TWO;
            }
            // ac_type and id are encrypted directly with AppUtils.encryptAes. The text fields go
            // through FormInputHelper.putEncodedText, and bank_id goes through
            // ValidationUtils.putText.
            params.put("ac_type", AppUtils.encryptAes(String.valueOf(accountTypeInt)));
            FormInputHelper.putEncodedText(ifscView, params, "ifsc");
            FormInputHelper.putEncodedText(branchView, params, "branch");
            FormInputHelper.putEncodedText(mobileView, params, "mobile_number");

            if(isEdit) {
                params.put("id", AppUtils.encryptAes(bankRecordId));
            }

            // Set before the request goes out so that onResponse recognises the reply.
            requestType = addRequestType;
            ApiRequest apiRequest = new ApiRequest(AddBank.this, this, ApiUrls.ADD_CUSTOMER_BANK, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Replaced as a whole by onResult and read by onAddClick when it validates the bank.
     */
    public ArrayList<BankItem> bankSuggestions = new ArrayList<>();

    @Override
    public void onResult(ArrayList<BankItem> banks) {
        bankSuggestions = banks;

        ArrayAdapter<BankItem> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankSuggestions);
        bankView.setAdapter(arrayAdapter);
        bankView.setThreshold(3);

        bankView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the item from the adapter rather than from bankSuggestions, because
                // position i refers to the filtered list shown in the dropdown.
                BankItem ad = (BankItem) bankView.getAdapter().getItem(i);
                bankIdView.setText(ad.bankId);
            }
        });
    }
}
