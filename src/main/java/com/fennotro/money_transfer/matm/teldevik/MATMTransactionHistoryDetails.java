/*
 * Shows one MATM transaction record received as a string map in the "Transaction" extra, and lets
 * the user reopen it as a receipt. onCreate copies the map's values into text views, rounds the
 * amount to two decimals, reformats the timestamp for display and keeps the raw status code in
 * transactionStatus. onReceiptClick then reads the displayed text back out of those views rather
 * than the map, so the receipt gets the formatted amount and date.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.matm.MATMReceipt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.network.ViewUtils;
import androidx.core.content.ContextCompat;

/**
 * Read-only details of a single MATM transaction passed in the
 * "Transaction" extra -- card, amount, bank, RRN, transaction type, status etc.
 *
 * <p>Provides a "View Receipt" button that opens {@link MATMReceipt} with
 * the same values.</p>
 */
public class MATMTransactionHistoryDetails extends AppCompatActivity {

    /** Success/failed badge. */
    public TextView tvStatus;
    /** Card number used for the transaction. */
    public TextView tvCardNumber;
    /** Operator name from the API record. */
    public TextView tvOperator;
    /** Transaction id. */
    public TextView tvTransactionID;
    /** Bank RRN of the transaction. */
    public TextView tvRRN;
    /** Bank name associated with the transaction. */
    public TextView tvBank;
    /** Card type of the transaction. */
    public TextView tvCardType;
    /** Transaction type label. */
    public TextView tvTransactionType;
    /** Transaction date and time. */
    public TextView tvTransactionDate;
    /** Transaction amount (two-decimal rounding). */
    public TextView tvAmount;
    /** Human-readable description text. */
    public TextView tvDescription;
    /** "View Receipt" button opening the MATMReceipt activity. */
    public AppCompatButton btnReceipt;
    /** Selected transaction's status code captured for the receipt. */
    public String transactionStatus = "";

    /**
     * Without the Transaction extra, every view keeps its layout default and transactionStatus
     * stays "", so a receipt opened from here is marked unsuccessful.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tvStatus = findViewById(R.id.tvStatus);
        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvRRN = findViewById(R.id.tvRRN);
        tvBank = findViewById(R.id.tvBank);
        tvCardNumber = findViewById(R.id.tvCardNumber);
        tvCardType = findViewById(R.id.tvCardType);
        tvOperator = findViewById(R.id.tvOperator);
        tvTransactionID = findViewById(R.id.tvTransactionID);
        tvTransactionType = findViewById(R.id.tvTransactionType);
        tvAmount = findViewById(R.id.tvAmount);
        tvDescription = findViewById(R.id.tvDescription);
        btnReceipt = findViewById(R.id.btnReceipt);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")){
            // The extra is cast to a HashMap of strings; the keys read next are the record's field
            // names, and an absent key yields null text in its view.
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String rrn = transaction.get("rrn"), txnID = transaction.get("txn_id"), amount = transaction.get("amount"), bankName = transaction.get("bank_name"), cardNumber = transaction.get("card_number"), txt_status = transaction.get("status"), description = transaction.get("description"), transactionType = transaction.get("api_txn_type"), cardType = transaction.get("card_type"), transactionDate = transaction.get("created_at"), operator = transaction.get("operator_name");
            // The raw code is kept in a field because onReceiptClick needs it, while the badge
            // only shows a label.
            transactionStatus = txt_status;

            // Set transaction details
            tvCardNumber.setText(cardNumber);
            tvOperator.setText(operator);
            tvTransactionID.setText(txnID);
            tvRRN.setText(rrn);
            tvBank.setText(bankName);
            tvCardType.setText(cardType);
            tvTransactionType.setText(transactionType);
            tvDescription.setText(description);
            // Set Status
            if (transactionStatus.equals("1")) {
                // Status "1" shows a green success label; any other code shows a red failed label.
                tvStatus.setText(R.string.success);
                tvStatus.setTextColor(ContextCompat.getColor(MATMTransactionHistoryDetails.this, R.color.green));
            } else {
                tvStatus.setText(R.string.failed);
                tvStatus.setTextColor(ContextCompat.getColor(MATMTransactionHistoryDetails.this, android.R.color.holo_red_dark));
            }
            // The amount text is parsed exactly and rounded half-up to two places: "150.5" gives
            // "150.50", "99.995" gives "100.00", and null or non-numeric text falls back to
            // "0.00".
            BigDecimal amt = BigDecimal.valueOf(0);
            try {
                amt = new BigDecimal(amount);
            } catch (Exception e) {
                amt = BigDecimal.valueOf(0);
            }

            amt = amt.setScale(2, RoundingMode.HALF_UP);
            // toPlainString gives a digit string without exponent notation for display.
            amount = amt.toPlainString();

            // Set Amount
            tvAmount.setText(amount);

            // Set Transaction Date
            Date date = new Date();
            // created_at is read in 24-hour yyyy-MM-dd HH:mm:ss form and shown as dd/MM/yyyy
            // hh:mm:ss with AM/PM. On a ParseException, the current time from new Date() is shown
            // instead.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = format.parse(transactionDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dateTime = FormInputHelper.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            tvTransactionDate.setText(dateTime);
        }

        ViewUtils.applyStyle(btnReceipt);
    }

    /**
     * Builds the receipt from what the views currently show, so it carries the formatting applied
     * in onCreate.
     */
    public void onReceiptClick(View v) {
        Intent intent = new Intent(MATMTransactionHistoryDetails.this, MATMReceipt.class);

        String TransType = tvTransactionType.getText().toString().trim();

        // The service is inferred from the suffix of the displayed transaction type: text ending
        // in "BE" maps to "BE", ending in "CW" to "CW", and anything else to "".
        String SERVICE = TransType.endsWith("BE") ? "BE" : TransType.endsWith("CW") ? "CW" : "";

        // For a balance enquiry the displayed amount is also sent as BalAmount, so the same value
        // serves as both balance and transaction amount.
        if (TransType.endsWith("BE")) {
            FormInputHelper.putTextExtra(tvAmount, intent, "BalAmount");
        }

        intent.putExtra("SERVICE", SERVICE);
        // The receipt gets a boolean status that is true only for the raw code "1", matching the
        // badge set in onCreate.
        intent.putExtra("status", transactionStatus.equals("1"));

        FormInputHelper.putTextExtra(tvDescription, intent, "message");
        FormInputHelper.putTextExtra(tvAmount, intent, "TransAmount");
        FormInputHelper.putTextExtra(tvRRN, intent, "BankRrn");
        FormInputHelper.putTextExtra(tvTransactionID, intent, "TxnId");
        FormInputHelper.putTextExtra(tvTransactionType, intent, "TransType");
        FormInputHelper.putTextExtra(tvCardNumber, intent, "CardNumber");
        FormInputHelper.putTextExtra(tvCardType, intent, "CardType");
        FormInputHelper.putTextExtra(tvBank, intent, "BankName");
        // TransDate carries the reformatted display string, not the original created_at value.
        intent.putExtra("TransDate", tvTransactionDate.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
