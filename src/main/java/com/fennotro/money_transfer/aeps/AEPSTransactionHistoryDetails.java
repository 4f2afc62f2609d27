/*
 * Shows one transaction handed over by the history list as the "Transaction" map extra. onCreate
 * hides every optional row and fills the fixed fields. It then reveals each optional row only when
 * its key is present with a value other than "" or "null", and it relabels the commission line as
 * a surcharge when the surcharge is above zero. onReceiptClick copies the text now on screen into
 * extras for AEPSReceipt. The receipt therefore carries the masked Aadhaar number and whichever of
 * the commission or surcharge labels was chosen.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.network.TransactionStatus;
import app.network.ViewUtils;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {

    /**
     * Bound once in onCreate, then read again by onReceiptClick, which builds the receipt from
     * these views' text.
     */
    public TextView transactionDateText, rrnText;
    public TextView operatorText;
    public TextView bankText;
    public TextView commissionText;
    public TextView commissionLabelText;
    public TextView transactionIdText, amountText, descriptionText, statusText;
    public LinearLayout bankLayout, accountNumberLayout;
    public TextView accountNumberText;
    public LinearLayout ifscLayout;
    public TextView ifscText;
    public LinearLayout beneNameLayout;
    public TextView beneficiaryNameText;
    public AppCompatButton receiptButton;
    public LinearLayout aadhaarLayout;
    public TextView aadhaarNumberText;
    public LinearLayout orderIdLayout;
    public TextView orderIdText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        transactionDateText = (TextView) findViewById(R.id.tvTransactionDate);
        rrnText = (TextView) findViewById(R.id.tvRRN);
        operatorText = (TextView) findViewById(R.id.tvOperator);
        commissionText = (TextView) findViewById(R.id.tvCommission);
        bankText = (TextView) findViewById(R.id.tvBank);
        commissionLabelText = (TextView) findViewById(R.id.tvCommissionLabel);
        transactionIdText = (TextView) findViewById(R.id.tvTransactionID);
        amountText = (TextView) findViewById(R.id.tvAmount);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        statusText = (TextView) findViewById(R.id.tvStatus);
        bankLayout = (LinearLayout) findViewById(R.id.bank_layout);
        accountNumberLayout = (LinearLayout) findViewById(R.id.account_number_layout);
        accountNumberText = (TextView) findViewById(R.id.tvAccountNumber);
        ifscLayout = (LinearLayout) findViewById(R.id.ifsc_layout);
        ifscText = (TextView) findViewById(R.id.tvIFSCCode);
        beneNameLayout = (LinearLayout) findViewById(R.id.bene_name_layout);
        beneficiaryNameText = (TextView) findViewById(R.id.tvBeneficiaryName);
        receiptButton = (AppCompatButton) findViewById(R.id.btnReceipt);
        aadhaarLayout = (LinearLayout) findViewById(R.id.aadhaar_layout);
        aadhaarNumberText = (TextView) findViewById(R.id.tvAadhaarNumber);
        orderIdLayout = (LinearLayout) findViewById(R.id.order_id_layout);
        orderIdText = (TextView) findViewById(R.id.tvOrderID);

        // Optional rows start hidden, and each is shown later only for a usable value, so a
        // missing key leaves its row out. The bank row is handled separately, from bank_name.
        accountNumberLayout.setVisibility(View.GONE);
        ifscLayout.setVisibility(View.GONE);
        beneNameLayout.setVisibility(View.GONE);
        aadhaarLayout.setVisibility(View.GONE);
        orderIdLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // Without the extra, every view keeps its layout text, and the receipt is built from that
        // text.
        if (intent.hasExtra("Transaction")) {
            // The history list puts a HashMap of strings under this key, which is the only type
            // this cast expects.
            HashMap<String, String> transactionDetails = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String rrn = transactionDetails.get("rrn");
            String txnID = transactionDetails.get("txn_id");
            String operatorID = transactionDetails.get("operator_id");
            String txnAmount = transactionDetails.get("amount");
            String bankName = transactionDetails.get("bank_name");
            String txnDate = transactionDetails.get("txn_date");
            String status = transactionDetails.get("status");
            String surcharge = transactionDetails.get("surcharge");
            String commission = transactionDetails.get("commission");
            String description = transactionDetails.get("description");
            String operatorName = transactionDetails.get("operator_name");

            // A txn_date that does not parse leaves dt at the current time, and that time is then
            // shown as the transaction date.
            Date dt = new Date();
            try {
                dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String date = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", dt);

            transactionDateText.setText(date);
            rrnText.setText(rrn);
            transactionIdText.setText(txnID);
            operatorText.setText(operatorName);
            amountText.setText(txnAmount);

            // The history list stores "" when bank_name is absent. "null" is the text org.json
            // gives for a JSON null, so either value hides the bank row.
            if (bankName.equals("") || bankName.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankText.setText(bankName);
            }
            amountText.setText(txnAmount);
            descriptionText.setText(description);

            // An unrecognised status keeps the layout's text and colour.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            }

            // The history list has already formatted the surcharge to two decimals. Anything
            // non-numeric counts as zero here.
            BigDecimal surchg;
            try {
                surchg = new BigDecimal(surcharge);
            } catch (Exception e) {
                surchg = BigDecimal.ZERO;
            }

            // A positive surcharge is shown instead of the commission
            if (surchg.compareTo(BigDecimal.ZERO) == 1) {
                commissionLabelText.setText(R.string.surcharge);
                commissionText.setText(surcharge);
            } else {
                commissionLabelText.setText(R.string.commission);
                commissionText.setText(commission);
            }

            // The same test is used for each optional field. The key must exist, since the history
            // list copies it only when the server sent it, and its value must not be "" or "null".
            if (transactionDetails.containsKey("account_number") && !transactionDetails.get("account_number").equals("") &&
                    !transactionDetails.get("account_number").equals("null")) {
                accountNumberText.setText(transactionDetails.get("account_number"));
                accountNumberLayout.setVisibility(View.VISIBLE);
            }

            if (transactionDetails.containsKey("ifsc") && !transactionDetails.get("ifsc").equals("") &&
                    !transactionDetails.get("ifsc").equals("null")) {
                ifscText.setText(transactionDetails.get("ifsc"));
                ifscLayout.setVisibility(View.VISIBLE);
            }

            if (transactionDetails.containsKey("bene_name") && !transactionDetails.get("bene_name").equals("") &&
                    !transactionDetails.get("bene_name").equals("null")) {
                beneficiaryNameText.setText(transactionDetails.get("bene_name"));
                beneNameLayout.setVisibility(View.VISIBLE);
            }

            // The view holds the masked value, not the raw one, so onReceiptClick also passes the
            // masked number on.
            if (transactionDetails.containsKey("aadhaar_number") && !transactionDetails.get("aadhaar_number").equals("") &&
                    !transactionDetails.get("aadhaar_number").equals("null")) {
                // Mask all but the last four characters
                String aadhaarNo = transactionDetails.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X");
                aadhaarNumberText.setText(aadhaarNo);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }

            if (transactionDetails.containsKey("order_id") && !transactionDetails.get("order_id").equals("") &&
                    !transactionDetails.get("order_id").equals("null")) {
                orderIdText.setText(transactionDetails.get("order_id"));
                orderIdLayout.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.setupFocusOrder(receiptButton);
    }

    /**
     * Every extra is taken from a view's current text. A row that stayed hidden still passes
     * whatever its view holds, which is the layout's default text.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(AEPSTransactionHistoryDetails.this, AEPSReceipt.class);

        FormInputHelper.putTextExtra(amountText, intent, "Amount");
        FormInputHelper.putTextExtra(transactionDateText, intent, "Date");
        FormInputHelper.putTextExtra(beneficiaryNameText, intent, "BeneficiaryName");
        FormInputHelper.putTextExtra(accountNumberText, intent, "AccountNumber");
        FormInputHelper.putTextExtra(bankText, intent, "Bank");
        FormInputHelper.putTextExtra(ifscText, intent, "IFSCCode");
        FormInputHelper.putTextExtra(operatorText, intent, "Operator");
        FormInputHelper.putTextExtra(rrnText, intent, "RRN");
        FormInputHelper.putTextExtra(transactionIdText, intent, "TransactionID");
        FormInputHelper.putTextExtra(commissionLabelText, intent, "CommissionLabel");
        FormInputHelper.putTextExtra(commissionText, intent, "Commission");
        FormInputHelper.putTextExtra(descriptionText, intent, "Message");
        FormInputHelper.putTextExtra(statusText, intent, "Status");
        FormInputHelper.putTextExtra(aadhaarNumberText, intent, "AadhaarNumber");
        intent.putExtra("OrderID", orderIdText.getText().toString().trim());

        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before the superclass handles the up action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
