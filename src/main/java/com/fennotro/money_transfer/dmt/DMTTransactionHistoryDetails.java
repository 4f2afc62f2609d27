/*
 * Shows one money transfer transaction from a HashMap passed in the "Transaction" extra, and
 * offers to raise a dispute or open a receipt for it. onCreate fills every text view from the map,
 * colours the status and shows the total of amount plus charges. The two click handlers read back
 * the text onCreate put into the views rather than the map, so the receipt and dispute screens get
 * the displayed, formatted values. Without the extra, the views keep their layout text, while the
 * GST and TDS rows are still hidden.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.Dispute;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.network.TransactionStatus;
import app.network.ViewUtils;
import app.util.OperatorUtils;

public class DMTTransactionHistoryDetails extends AppCompatActivity {

    public TextView transactionDateText, senderText, receiverText, accountNumberText, bankText, modeText, referenceNumberText, transactionIdText, amountText, ccfText, gstText, tdsText, totalAmountText, descriptionText, statusText, ccfLabel;
    public AppCompatButton raiseDisputeButton, receiptButton;
    public LinearLayout tdsLayout, gstLayout, bankLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionDateText = (TextView) findViewById(R.id.tvTransactionDate);
        senderText = (TextView) findViewById(R.id.tvSender);
        receiverText = (TextView) findViewById(R.id.tvReceiver);
        accountNumberText = (TextView) findViewById(R.id.tvAccountNumber);
        bankText = (TextView) findViewById(R.id.tvBank);
        modeText = (TextView) findViewById(R.id.tvMode);
        referenceNumberText = (TextView) findViewById(R.id.tvReferenceNumber);
        transactionIdText = (TextView) findViewById(R.id.tvTransactionID);
        amountText = (TextView) findViewById(R.id.tvAmount);
        ccfText = (TextView) findViewById(R.id.tvCCF);
        gstText = (TextView) findViewById(R.id.tvGST);
        tdsText = (TextView) findViewById(R.id.tvTDS);
        descriptionText = (TextView) findViewById(R.id.tvDescription);
        statusText = (TextView) findViewById(R.id.tvStatus);
        raiseDisputeButton = (AppCompatButton) findViewById(R.id.btnRaiseDispute);
        totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
        receiptButton = (AppCompatButton) findViewById(R.id.btnReceipt);
        ccfLabel = (TextView) findViewById(R.id.tvCCFLabel);
        tdsLayout = findViewById(R.id.tds_layout);
        findViewById(R.id.tvReferenceNoLabel);
        gstLayout = findViewById(R.id.gst_layout);
        bankLayout = findViewById(R.id.bankLayout);

        // The fee row is labelled as charges, and the TDS and GST rows are hidden even though
        // their text views are filled below.
        ccfLabel.setText(R.string.charges);
        tdsLayout.setVisibility(View.GONE);

        gstLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {
            // The map needs non-null status and name values, since equals is called on both below.
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String sender = map.get("sender");
            String account_number = map.get("account_number");
            String amount = map.get("amount");
            String ccf = map.get("ccf");
            String gst = map.get("gst");
            String tds = map.get("tds");
            String status = map.get("status");
            String ref_no = map.get("ref_no");
            String txn_id = map.get("txn_id");
            String description = map.get("description");
            String banking_name = map.get("banking_name");
            String created_at = map.get("created_at");
            String name = map.get("name");
            String operator_name = map.get("operator_name");

            Date date = new Date();
            try {
                // As in the history list, created_at is read as yyyy-MM-dd HH:mm:ss and shown as
                // dd/MM/yyyy hh:mm:ss aa. A value that does not parse shows the current time
                // instead.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String currentDate = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            transactionDateText.setText(currentDate);

            senderText.setText(sender);
            receiverText.setText(banking_name);
            accountNumberText.setText(account_number);
            // The bank row is hidden for an empty name or the literal text "null". Maps built by
            // DMTTransactionHistory1 always hit this, because they set name to "".
            if(name.equals("") || name.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankText.setText(name);
            }

            modeText.setText(operator_name);
            referenceNumberText.setText(ref_no);
            transactionIdText.setText(txn_id);
            amountText.setText(amount);
            ccfText.setText(ccf);
            gstText.setText(gst);
            tdsText.setText(tds);
            descriptionText.setText(description);

            // Labels come from string resources, and onReceiptClick later compares the shown label
            // with R.string.success and R.string.failed, so both places must use the same strings.
            if(status.equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if(status.equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if(status.equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if(status.equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if(status.equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // An amount or charge that is empty or not numeric counts as zero. For example, amount
            // "1000" and ccf "10.50" give 1010.50, while a ccf of "null" gives 1000.
            BigDecimal amt, ccfAmount;
            try {
                amt = new BigDecimal(amount);
            } catch (Exception e) {
                amt = BigDecimal.ZERO;
            }
            try {
                ccfAmount = new BigDecimal(ccf);
            } catch (Exception e) {
                ccfAmount = BigDecimal.ZERO;
            }
            BigDecimal amount_to_be_paid = amt.add(ccfAmount);
            OperatorUtils.setAmountText(amount_to_be_paid, totalAmountText);
        }

        ViewUtils.applyViewStyle(raiseDisputeButton, receiptButton);
    }

    /**
     * Passes the displayed transaction ID and isDMT true to the Dispute screen.
     */
    public void onRaiseDisputeClick(View v) {
        Intent intent = new Intent(DMTTransactionHistoryDetails.this, Dispute.class);
        intent.putExtra("TransactionID", transactionIdText.getText().toString().trim());
        intent.putExtra("isDMT", true);
        startActivity(intent);
    }

    /**
     * Builds the receipt from the displayed texts. Beneficiary code and IFS code are sent empty,
     * and Bank is whatever bankText shows, even when its row is hidden.
     */
    public void onReceiptClick(View v) {
        Intent intent = new Intent(DMTTransactionHistoryDetails.this, DMTReceipt.class);

        intent.putExtra("BeneficiaryCode", "");
        FormInputHelper.putTextExtra(receiverText, intent, "BeneficiaryName");
        FormInputHelper.putTextExtra(accountNumberText, intent, "AccountNumber");
        intent.putExtra("Bank", bankText.getText().toString().trim());
        intent.putExtra("IFSCode", "");
        FormInputHelper.putTextExtra(modeText, intent, "Mode");
        FormInputHelper.putTextExtra(amountText, intent, "Amount");
        FormInputHelper.putTextExtra(referenceNumberText, intent, "ReferenceNumber");
        FormInputHelper.putTextExtra(transactionIdText, intent, "RequestID");
        FormInputHelper.putTextExtra(descriptionText, intent, "Message");

        // Only a success or failed label puts the amount on one side. A success label with amount
        // "500" gives SuccessAmount "500" and FailedAmount "0", while pending, refund or request
        // leave both at "0".
        String successAmount = "0", failedAmount = "0", status = FormInputHelper.getTrimmedText(statusText);
        if (status.equals(getResources().getString(R.string.success))) {
            successAmount = FormInputHelper.getTrimmedText(amountText);
        } else if (status.equals(getResources().getString(R.string.failed))) {
            failedAmount = FormInputHelper.getTrimmedText(amountText);
        }

        intent.putExtra("SuccessAmount", successAmount);
        intent.putExtra("FailedAmount", failedAmount);
        FormInputHelper.putTextExtra(ccfText, intent, "CCF");
        FormInputHelper.putTextExtra(transactionDateText, intent, "TransactionDate");
        intent.putExtra("Status", statusText.getText().toString().trim());

        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
