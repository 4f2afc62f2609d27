/*
 * Shows the full details of one earning record, read entirely from ten string extras on the
 * launching Intent. onCreate binds the views, sets both commission labels, and fills the fields
 * only when all ten extras are present. If any one extra is missing, no field is filled and each
 * view keeps its layout text. Operator name, transaction id, recharge amount and commission each
 * appear in two views. Up navigation runs the back action before the superclass handles it.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import app.network.AppUtils;

public class MyEarningDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning_details);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ImageView icon = (ImageView) findViewById(R.id.ivOperator);
        TextView number = (TextView) findViewById(R.id.tvNumber);
        TextView operator = (TextView) findViewById(R.id.tvOperator);
        TextView commission = (TextView) findViewById(R.id.tvCommission);
        TextView amount = (TextView) findViewById(R.id.tvAmount);
        TextView transactionID = (TextView) findViewById(R.id.tvTransactionID);
        TextView dateTime = (TextView) findViewById(R.id.tvDateTime);
        TextView commissionLable = (TextView) findViewById(R.id.tvCommissionLabel);
        TextView operatorName = (TextView) findViewById(R.id.tvOperatorName);
        TextView serviceType = (TextView) findViewById(R.id.tvServiceType);
        TextView transactionIdText = (TextView) findViewById(R.id.txtTransactionID);
        TextView amountText = (TextView) findViewById(R.id.txtAmount);
        TextView commissionText = (TextView) findViewById(R.id.txtCommission);
        TextView customerName = (TextView) findViewById(R.id.tvCustomerName);
        TextView commissionLable2 = (TextView) findViewById(R.id.tvCommissionLabel1);

        // The first commission label carries a trailing ": " for inline use beside the value,
        // while the second has none.
        commissionLable.setText(getResources().getString(R.string.commission) + ": ");
        commissionLable2.setText(getResources().getString(R.string.commission));

        Intent intent = getIntent();
        // All ten keys must be present before anything is filled, so a partial set of extras
        // leaves the whole screen at its layout defaults.
        if (intent.hasExtra("MobileNumber") &&
        intent.hasExtra("RechargeAmount") &&
        intent.hasExtra("OperatorID") &&
        intent.hasExtra("TransactionID") &&
        intent.hasExtra("Commission") &&
        intent.hasExtra("OperatorName") &&
        intent.hasExtra("ServiceType") &&
        intent.hasExtra("TransactionDate") &&
        intent.hasExtra("CustomerName") &&
        intent.hasExtra("OperatorImage")) {
            AppUtils.loadBannerImage(MyEarningDetails.this, icon, intent.getStringExtra("OperatorImage"));
            number.setText(intent.getStringExtra("MobileNumber"));
            operator.setText(intent.getStringExtra("OperatorName"));
            // Amounts get a rupee prefix but are otherwise shown exactly as received, so any
            // rounding or trailing-zero removal must already be applied in the string that
            // arrives.
            amount.setText("₹ " + intent.getStringExtra("RechargeAmount"));
            transactionID.setText("Tx. ID. " + intent.getStringExtra("TransactionID"));
            dateTime.setText(intent.getStringExtra("TransactionDate"));
            operatorName.setText(intent.getStringExtra("OperatorName"));
            serviceType.setText(intent.getStringExtra("ServiceType"));
            transactionIdText.setText(intent.getStringExtra("TransactionID"));
            amountText.setText("₹ " + intent.getStringExtra("RechargeAmount"));
            commissionText.setText("₹ " + intent.getStringExtra("Commission"));
            customerName.setText(intent.getStringExtra("CustomerName"));
            commission.setText("₹ " + intent.getStringExtra("Commission"));
            // Operator name is only shown when there is no operator image
            operator.setVisibility((intent.getStringExtra("OperatorImage").equals("") ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Up navigation runs the back action first, then also lets the superclass handle it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
