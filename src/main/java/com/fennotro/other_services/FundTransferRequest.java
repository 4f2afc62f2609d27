/*
 * Form for adding funds to, or deducting funds from, one downline member whose details arrive as
 * intent extras. onCreate fills in the header and offers "add", "deduct" or both, based on the
 * credit and debit flags. It also shows a commission card when the member's commission type is
 * neither empty nor "1". For percent commissions, updatePercentCommission recomputes the card from
 * the typed amount. onSubmitClick validates the choice and amount, builds the request with the
 * values encoded through AppUtils and FormInputHelper, and posts it to the fund or DMT fund
 * endpoint; a successful reply goes back to the caller as the "Response" extra with RESULT_OK.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.reports.MemberReport;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import app.network.AppUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ButtonState;
import utils.InputTextWatcher;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class FundTransferRequest extends AppCompatActivity implements ResponseListener2 {

    public TextView memberIdView, memberNameView, businessNameView, balanceLabel, balanceView, percentView, commissionView;
    /**
     * Filled from the intent extras. balance is the caller's formatted balance string and is only
     * used for the deduction limit in onSubmitClick; both stay null when the extras are
     * incomplete.
     */
    public String memberId, balance;
    public TextInputEditText amountInput, remarkInput;
    public CheckBox checkBoxAdvance;
    public Button updateButton;
    public AutoCompleteTextView selectFunding;
    public ArrayList<String> selectFundingList;
    public Boolean isCredit = false,isDebit = false, isDmtWallet = false, isMemberReport = false;
    public CardView cvCommission;

    /**
     * Copied from the intent. An empty or "1" commission type means no commission card and no
     * commission added to the amount.
     */
    public String commissionType = "", commission = "", isPercent = "";

    public LinearLayout recentTransactionLayout;
    public TextView tvRecentTransactions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        memberIdView = findViewById(R.id.tvMemberID);
        memberNameView = findViewById(R.id.tvMemberName);
        balanceLabel = findViewById(R.id.tvBalance);
        balanceView = findViewById(R.id.txtBalance);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtOptionalMessage);
        checkBoxAdvance = findViewById(R.id.cbIsCredit);
        updateButton = findViewById(R.id.btnSubmit);
        selectFunding = findViewById(R.id.txtSelectFunding);
        businessNameView = findViewById(R.id.tvBusinessName);

        cvCommission = findViewById(R.id.cvCommission);
        percentView = findViewById(R.id.tvPercent);
        commissionView = findViewById(R.id.tvCommission);

        recentTransactionLayout = findViewById(R.id.recent_transaction_layout);
        tvRecentTransactions = findViewById(R.id.tvRecentTransactions);

        remarkInput.addTextChangedListener(new InputTextWatcher(remarkInput));

        balanceLabel.setText( getResources().getString(R.string.balance) + ":");

        Intent intent = getIntent();
        // All twelve extras must be present. Otherwise the header stays blank, the funding
        // dropdown gets no adapter, and memberId and balance stay null.
        if (intent.hasExtra("ID") && intent.hasExtra("FirstName") && intent.hasExtra("LastName") && intent.hasExtra("Balance")
            && intent.hasExtra("DisplayID") && intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet")
                && intent.hasExtra("BusinessName") && intent.hasExtra("commission_type") && intent.hasExtra("commission") && intent.hasExtra("is_percent")) {
            memberIdView.setText(intent.getStringExtra("DisplayID"));
            memberNameView.setText(intent.getStringExtra("FirstName") + " " +intent.getStringExtra("LastName"));
            balanceView.setText("₹ " + intent.getStringExtra("Balance"));
            balance = intent.getStringExtra("Balance");
            memberId = intent.getStringExtra("ID");
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            commissionType = intent.getStringExtra("commission_type");
            commission = intent.getStringExtra("commission");
            isPercent = intent.getStringExtra("is_percent");

            businessNameView.setVisibility(View.GONE);

            // Either option, both, or neither can appear, depending on the two flags.
            selectFundingList = new ArrayList<>();
            if (isCredit) {
                selectFundingList.add(getResources().getString(R.string.add_funding));
            }
            if (isDebit) {
                selectFundingList.add(getResources().getString(R.string.deduct_funding));
            }

            ArrayAdapter<String> selectFundingAdapter = new ArrayAdapter<>(this,
                    R.layout.list_item,
                    R.id.txt,
                    selectFundingList);

            selectFunding.setAdapter(selectFundingAdapter);

            if (!commissionType.equals("")) {
                if (!commissionType.equals("1")) {
                    cvCommission.setVisibility(View.VISIBLE);
                    // A percent commission is recognised by isPercent matching the string form of
                    // ButtonState.STATE_ONE. The label shows the rate with trailing zeros
                    // stripped: "2.50" shows "(2.5%)", and a non-numeric rate shows "(0%)".
                    if (isPercent.equals(ButtonState.STATE_ONE.toString())) {
                        BigDecimal commissionInDecimal;
                        try {
                            commissionInDecimal = new BigDecimal(commission);
                        } catch (Exception e) {
                            commissionInDecimal = BigDecimal.ZERO;
                        }

                        String percent = commissionInDecimal.stripTrailingZeros().toPlainString();
                        percentView.setText("(" + percent + "%)");
                    } else {
                        // A flat commission is shown exactly as received. onSubmitClick later
                        // parses this text and adds it to the amount.
                        commissionView.setText(commission);

                    }
                    // Attached only when the commission card applies. It recomputes only for
                    // percent commission, only while "add funding" is selected, and when the
                    // amount text changes. Choosing "add funding" also recomputes it.
                    amountInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            String type = FormInputHelper.getTrimmedText(selectFunding);
                            if (!commissionType.equals("")) {
                                if (!commissionType.equals("1")) {
                                    if (isPercent.equals(ButtonState.STATE_ONE.toString())) {
                                        if (type.equals(getResources().getString(R.string.add_funding))) {
                                            updatePercentCommission();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    cvCommission.setVisibility(View.GONE);
                }
            } else {
                cvCommission.setVisibility(View.GONE);
            }

            if (intent.hasExtra("isMemberReport")) {
                isMemberReport = intent.getBooleanExtra("isMemberReport", false);
            }
        }

        selectFunding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen label is compared with the add_funding string resource, so the check
                // follows the displayed text.
                String type = selectFunding.getAdapter().getItem(position).toString();
                if (type.equals(getResources().getString(R.string.add_funding))) {
                    // Only additions can be marked as advances, so the checkbox appears only here.
                    checkBoxAdvance.setVisibility(View.VISIBLE);
                    if (!commissionType.equals("")) {
                        if (!commissionType.equals("1")) {
                            cvCommission.setVisibility(View.VISIBLE);
                            if (isPercent.equals(ButtonState.STATE_ONE.toString())) {
                                updatePercentCommission();
                            }
                        } else {
                            cvCommission.setVisibility(View.GONE);
                        }
                    } else {
                        cvCommission.setVisibility(View.GONE);
                    }
                } else {
                    // Unchecking before hiding makes a deduction always send is_advance as "0",
                    // even if the box was ticked while "add" was selected.
                    checkBoxAdvance.setChecked(false);
                    checkBoxAdvance.setVisibility(View.GONE);
                    cvCommission.setVisibility(View.GONE);
                }
            }
        });

        // The recent-transactions section is always hidden on this screen.
        tvRecentTransactions.setVisibility(View.GONE);
        recentTransactionLayout.setVisibility(View.GONE);

        ViewUtils.setupButton(updateButton);
    }

    /**
     * Sets the commission view to rate times amount divided by 100, rounded to two places, half
     * up. For example, rate "2.5" and amount "199" give 497.5 / 100 = 4.975, which shows as 4.98.
     * An empty or non-numeric amount gives 0.00.
     */
    private void updatePercentCommission() {
        BigDecimal amountInDecimal;
        try {
            amountInDecimal = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amountInDecimal = BigDecimal.ZERO;
        }

        BigDecimal commissionInDecimal;
        try {
            commissionInDecimal = new BigDecimal(commission);
        } catch (Exception e) {
            commissionInDecimal = BigDecimal.ZERO;
        }

        BigDecimal actualCommission = commissionInDecimal.multiply(amountInDecimal).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        FormInputHelper.setScaledText(actualCommission, 2, RoundingMode.HALF_UP, commissionView);
    }

    public void onSubmitClick(View view) {
        // Validation stops at the first failure, in this order: a funding type must be chosen, the
        // amount must be above zero, and a deduction must not exceed the balance.
        Boolean canInsert = false;

        Double amountInDouble;
        try {
            // Unparsable input becomes 0.0, so it fails the amount check below instead of
            // throwing.
            amountInDouble = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amountInDouble = 0.0;
        }

        Double balanceInDouble;
        try {
            // A null or non-numeric balance becomes 0.0, so any deduction is then refused by the
            // balance check.
            balanceInDouble = Double.parseDouble(balance);
        } catch (Exception e) {
            balanceInDouble = 0.0;
        }

        String type = FormInputHelper.getTrimmedText(selectFunding);
        if (type.equals("")) {
            AppUtils.showToast(FundTransferRequest.this, MessageType.ERROR, getResources().getString(R.string.please_select_funding));
        } else if (amountInDouble.compareTo((double) 0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (type.equals(getResources().getString(R.string.deduct_funding)) && amountInDouble.compareTo(balanceInDouble) == 1) {
            AppUtils.showToast(FundTransferRequest.this, MessageType.ERROR, getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
        } else {
            canInsert = true;
        }

        if (canInsert) {
            HashMap<String, String> params = new HashMap<>();
            FormInputHelper.putEncodedText(remarkInput, params, "remark");
            params.put("is_advance", checkBoxAdvance.isChecked() ? AppUtils.encryptAes("1") : AppUtils.encryptAes("0"));

            String amount = "";

            // status is "1" for adding funds and "0" for deducting them.
            if (FormInputHelper.getTrimmedText(selectFunding).equals(getResources().getString(R.string.add_funding))) {
               params.put("status", AppUtils.encryptAes("1"));

               // When a commission applies, the amount sent is the typed amount plus whatever the
               // commission view currently shows. Typing 1000 with a 2.5% rate shows 25.00 and
               // sends "1025.00"; a flat "10" sends "1010". Non-numeric commission text adds zero.
               if (!commissionType.equals("")) {
                   if (!commissionType.equals("1")) {
                       BigDecimal amt;
                       try {
                           amt = new BigDecimal(amountInput.getText().toString().trim());
                       } catch (Exception e) {
                           amt = BigDecimal.ZERO;
                       }

                       BigDecimal comnAmt;
                       try {
                           comnAmt = new BigDecimal(commissionView.getText().toString().trim());
                       } catch (Exception e) {
                           comnAmt = BigDecimal.ZERO;
                       }

                       BigDecimal amountWithCommission = amt.add(comnAmt);

                       amount = amountWithCommission.toPlainString();
                   } else {
                       // Without a commission, the typed amount is sent exactly as
                       // FormInputHelper.getInputText returns it.
                       amount = FormInputHelper.getInputText(amountInput);
                   }
               } else {
                   amount = FormInputHelper.getInputText(amountInput);
               }
            } else {
                params.put("status", AppUtils.encryptAes("0"));
                amount = FormInputHelper.getInputText(amountInput);
            }

            params.put("amount", AppUtils.encryptAes(amount));
            params.put("downline_id", AppUtils.encryptAes(memberId));
            // The transferer is the logged-in session customer, and the receiver is the member
            // passed in the intent.
            params.put("transferer_id", AppUtils.encryptAes(AppUtils.sessionCustomerId));

            String url;
            if (isDmtWallet) {
                url = ApiUrls.DMT_FUND_TRANSFER; // DMT Fund Transfer Request
            } else {
                url = ApiUrls.FUND_TRANSFER; // Fund Transfer Request
            }

            // This activity receives the reply in onResponse below.
            ApiRequest apiRequest = new ApiRequest(FundTransferRequest.this, FundTransferRequest.this, url, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the form stays open with no result set, so the user can correct it and
        // submit again.
        if (!isError) {
            Intent intent;
            if (isMemberReport) {
                // The class given to this Intent does not decide where the result goes: setResult
                // delivers it to whichever activity started this one.
                intent = new Intent(FundTransferRequest.this, MemberReport.class);
            } else {
                intent = new Intent(FundTransferRequest.this, FundTransfer.class);
            }
            // The raw reply is passed through unchanged. FundTransfer.onActivityResult compares it
            // with the string forms of RequestTypes values.
            intent.putExtra("Response", response);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back, so the caller receives no result unless a transfer
        // succeeded first.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
