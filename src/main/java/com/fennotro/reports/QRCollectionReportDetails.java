/*
 * Shows the details of a single QR collection passed in by the caller. onCreate finds the text
 * views and reads the serializable extra stored under "QRCollection"; without that extra, the
 * views keep their layout defaults. The amount is parsed to a BigDecimal and displayed through
 * OperatorUtils.setAmountText. The transaction date is reformatted for display, and the other
 * fields are copied as they are.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.QRCollection;
import com.fennotro.edigital_pe.R;

import app.util.OperatorUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCollectionReportDetails extends AppCompatActivity {

    /**
     * Targets for the collection's fields, filled once in onCreate.
     */
    public TextView amountView, dateView, transactionIdView, upiReferenceView, customerNameView, businessNameView, displayIdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcollection_report_details);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvTransactionDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        upiReferenceView = findViewById(R.id.tvUPIReferenceNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        displayIdView = findViewById(R.id.tvDisplayID);

        Intent intent = getIntent();
        if (intent.hasExtra("QRCollection")) {
            QRCollection qrCollection = (QRCollection) intent.getSerializableExtra("QRCollection");

            BigDecimal bigDecimal;
            try{
                // An unparseable amount is shown as zero instead of failing the screen.
                bigDecimal = new BigDecimal(qrCollection.getAmount());
            } catch(Exception e){
                bigDecimal = BigDecimal.ZERO;
            }
            OperatorUtils.setAmountText(bigDecimal, amountView);

            // Stays empty if the date cannot be parsed, so the date view is cleared rather than
            // showing the raw string.
            String formattedDatetime = "";
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(qrCollection.getTransactionDate());
                // The display form uses a 12-hour clock with an AM/PM marker, so a stored time of
                // 15:04:05 is shown as 03:04:05 PM.
                formattedDatetime = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateView.setText(formattedDatetime);
            transactionIdView.setText(qrCollection.getTransactionID());
            upiReferenceView.setText(qrCollection.getUpiReferenceNumber());
            customerNameView.setText(qrCollection.getCustomerName());
            businessNameView.setText(qrCollection.getBusinessName());
            displayIdView.setText(qrCollection.getDisplayID());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes the screen the same way Back does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
