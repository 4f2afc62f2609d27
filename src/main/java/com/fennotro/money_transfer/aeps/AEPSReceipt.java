/*
 * Fills a read-only receipt screen from the launching intent's string extras and exports that
 * screen through ReceiptPdfExporter. Every menu item and the print button first store the wanted
 * action in pendingAction and then call exportWithPermission. Before Q this may pause for a
 * permission dialog, after which onRequestPermissionsResult finishes the export with the stored
 * action, which is why the action lives in a field and is not passed along. The PDF's file name is
 * taken from the text already shown on screen.
 */
package com.fennotro.money_transfer.aeps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.ReceiptPdfExporter;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.network.AppUtils;
import app.network.MessageType;
import app.network.ViewUtils;

/**
 * Receipt of one AEPS transaction. AEPSActivity, TeldevikAEPSActivity and the AEPS history details
 * open it with String extras: Amount, Date, BeneficiaryName, AccountNumber, Bank, IFSCCode,
 * Operator (the service), RRN, TransactionID, CommissionLabel and Commission (commission or
 * surcharge), Message, Status (the localized label), AadhaarNumber (already masked) and OrderID.
 * The receipt can be saved, shared or printed as a PDF, like the MATM receipt.
 */
public class AEPSReceipt extends AppCompatActivity {

    public TextView statusText, dateText, aadhaarNumberText, beneficiaryNameText, accountNumberText, bankText,
            ifscText, operatorText, amountText, commissionLabelText, commissionText, rrnText, transactionIdText,
            orderIdText, messageText;
    /**
     * The whole receipt layout is what ReceiptPdfExporter draws, so anything placed inside it
     * appears in the PDF.
     */
    public LinearLayout receiptLayout;
    public Button printButton;

    // 0 = save only, 1 = view, 2 = share, 3 = print (ReceiptPdfExporter actions)
    public int pendingAction = ReceiptPdfExporter.ACTION_SAVE;
    /**
     * Request code that onRequestPermissionsResult matches to continue the export.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 1234;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receiptLayout = findViewById(R.id.linear_layout);
        statusText = findViewById(R.id.tvStatus);
        dateText = findViewById(R.id.tvDate);
        aadhaarNumberText = findViewById(R.id.tvAadhaarNumber);
        beneficiaryNameText = findViewById(R.id.tvBeneficiaryName);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        bankText = findViewById(R.id.tvBank);
        ifscText = findViewById(R.id.tvIFSCCode);
        operatorText = findViewById(R.id.tvOperator);
        amountText = findViewById(R.id.tvAmount);
        commissionLabelText = findViewById(R.id.tvCommissionLabel);
        commissionText = findViewById(R.id.tvCommission);
        rrnText = findViewById(R.id.tvRRN);
        transactionIdText = findViewById(R.id.tvTransactionID);
        orderIdText = findViewById(R.id.tvOrderID);
        messageText = findViewById(R.id.tvMessage);
        printButton = findViewById(R.id.btnPrint);

        // Dated when it opens unless the caller passes the transaction's own Date.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        dateText.setText(format.format(new Date()));

        Intent intent = getIntent();
        // An empty Date extra keeps the time the screen opened instead of blanking the row.
        if (!extra(intent, "Date").equals("")) {
            dateText.setText(extra(intent, "Date"));
        }
        aadhaarNumberText.setText(extra(intent, "AadhaarNumber"));
        beneficiaryNameText.setText(extra(intent, "BeneficiaryName"));
        accountNumberText.setText(extra(intent, "AccountNumber"));
        bankText.setText(extra(intent, "Bank"));
        ifscText.setText(extra(intent, "IFSCCode"));
        operatorText.setText(extra(intent, "Operator"));
        amountText.setText(rupees(extra(intent, "Amount")));
        // Without a label the layout's own default label stays. This lets callers relabel the row,
        // for example as surcharge.
        if (!extra(intent, "CommissionLabel").equals("")) {
            commissionLabelText.setText(extra(intent, "CommissionLabel"));
        }
        commissionText.setText(rupees(extra(intent, "Commission")));
        rrnText.setText(extra(intent, "RRN"));
        transactionIdText.setText(extra(intent, "TransactionID"));
        orderIdText.setText(extra(intent, "OrderID"));
        messageText.setText(extra(intent, "Message"));

        // The status arrives as the localized label; success is green, failure red and anything
        // else (pending) keeps the default colour.
        String status = extra(intent, "Status");
        statusText.setText(status);
        // The comparison uses the same string resources the callers use to build Status, so both
        // sides follow the device language.
        if (status.equals(getResources().getString(R.string.success))) {
            statusText.setTextColor(ContextCompat.getColor(this, R.color.green));
        } else if (status.equals(getResources().getString(R.string.failed))) {
            statusText.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        }

        ViewUtils.applyClickEffect(printButton);
    }

    /** A missing extra shows as an empty row instead of "null". */
    public static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    public String rupees(String amount) {
        // An empty amount stays empty instead of showing a bare currency sign; "500" becomes the
        // rupee string, a space and "500".
        return amount.equals("") ? "" : getResources().getString(R.string.rupee) + " " + amount;
    }

    /**
     * From Android Q on, MediaStore needs no storage permission; before that the export waits for
     * the write permission and continues in onRequestPermissionsResult.
     */
    public final void exportWithPermission() {
        // Only the first grant result, the write permission, decides later whether the export
        // continues; the read permission is requested along with it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        } else {
            ReceiptPdfExporter.export(this, receiptLayout, receiptFileName(), pendingAction);
        }
    }

    /** The file is named after the transaction id, or the order id when there is none. */
    public String receiptFileName() {
        // The name comes from the displayed text, which is the TransactionID extra or empty. For
        // example, no transaction id but order id "ORD12" gives ORD12.pdf, and neither gives
        // AEPS_Receipt.pdf.
        String name = transactionIdText.getText().toString().trim();
        if (name.equals("")) {
            name = orderIdText.getText().toString().trim();
        }
        return name.equals("") ? "AEPS_Receipt" : name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            // The download item saves the PDF and then opens it in a viewer.
            pendingAction = ReceiptPdfExporter.ACTION_VIEW;
            exportWithPermission();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = ReceiptPdfExporter.ACTION_SHARE;
            exportWithPermission();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = ReceiptPdfExporter.ACTION_PRINT;
            exportWithPermission();
        }
        // The superclass call is still made so that the home item and other options keep their
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // An empty grantResults array, which arrives when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ReceiptPdfExporter.export(this, receiptLayout, receiptFileName(), pendingAction);
            } else {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onPrintClick(View view) {
        // Same path as the print menu item.
        pendingAction = ReceiptPdfExporter.ACTION_PRINT;
        exportWithPermission();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
