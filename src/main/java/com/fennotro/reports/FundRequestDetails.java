/*
 * Displays one fund request using only Intent extras, with no network call. onCreate fills the
 * text views only when all ten expected extras are present. It then sets the status colour, the
 * status label and the dated row by comparing the Status extra with RequestStatus values.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import app.network.RequestStatus;

public class FundRequestDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_details);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvTransactionNo = findViewById(R.id.tvTransactionNumber);
        TextView tvFromBank = findViewById(R.id.tvFromBank);
        TextView tvToBank = findViewById(R.id.tvToBank);
        TextView tvStatus = findViewById(R.id.tvStatus);
        TextView tvRequestDate = findViewById(R.id.tvRequestDate);
        TextView tvPaymentMode = findViewById(R.id.tvPaymentMode);
        TextView tvPaymentDate = findViewById(R.id.tvPaymentDate);
        TextView tvApprovedDate = findViewById(R.id.tvApprovedDate);
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        TextView tvRemark = findViewById(R.id.tvRemark);
        TextView tvPaymentModeLabel = findViewById(R.id.tvPaymentModeLabel);
        TextView tvPaymentDateLabel = findViewById(R.id.tvPaymentDateLabel);
        TextView tvApprovedDateLabel = findViewById(R.id.tvApprovedDateLabel);
        TextView tvRemarkLabel = findViewById(R.id.tvRemarkLabel);
        View view = findViewById(R.id.view);

        Intent intent = getIntent();
        // If any one of the ten extras is missing, nothing is filled in and the layout's own
        // defaults remain.
        if(intent.hasExtra("TransactionNumber") && intent.hasExtra("Amount") &&
            intent.hasExtra("FromBank") && intent.hasExtra("ToBank") &&
            intent.hasExtra("Status") && intent.hasExtra("RequestDate") &&
            intent.hasExtra("PaymentMode") && intent.hasExtra("ProcessDate") &&
            intent.hasExtra("Remark") && intent.hasExtra("PaymentDate")) {

            // Amount and transaction number get fixed prefixes; for example, an Amount of 500
            // shows as ₹ 500.
            tvAmount.setText("₹ " + intent.getStringExtra("Amount"));
            tvTransactionNo.setText("Tx. No. " + intent.getStringExtra("TransactionNumber"));
            tvFromBank.setText(intent.getStringExtra("FromBank"));
            tvToBank.setText(intent.getStringExtra("ToBank"));
            tvRequestDate.setText(intent.getStringExtra("RequestDate"));
            tvPaymentMode.setText(intent.getStringExtra("PaymentMode"));
            tvPaymentDate.setText(intent.getStringExtra("PaymentDate"));
            tvRemark.setText(intent.getStringExtra("Remark"));
            tvPaymentModeLabel.setText(getResources().getString(R.string.payment_mode) + ":");
            tvPaymentDateLabel.setText(getResources().getString(R.string.payment_date) + ":");
            tvRemarkLabel.setText(getResources().getString(R.string.remark) + ":");

            // ProcessDate serves both the approved and the rejected outcome; only the label beside
            // it differs.
            String approvedDate = intent.getStringExtra("ProcessDate");
            // Status must equal a RequestStatus toString value exactly, including case, for any
            // branch to match.
            if(intent.getStringExtra("Status").equals(RequestStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
                tvApprovedDateLabel.setText(getResources().getString(R.string.approved_date) + ":");
                tvApprovedDate.setText(approvedDate);
            } else {
                if (intent.getStringExtra("Status").equals(RequestStatus.REJECTED.toString())) {
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.rejected);
                    tvApprovedDateLabel.setText(getResources().getString(R.string.rejected_date) + ":");
                    tvApprovedDate.setText(approvedDate);
                } else {
                    // Processing and failed requests have no outcome date, so the block holding it
                    // and the view are hidden below.
                    if (intent.getStringExtra("Status").equals(RequestStatus.PROCESSING.toString())) {
                        tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                        tvStatus.setText(R.string.processing);
                    } else if (intent.getStringExtra("Status").equals(RequestStatus.FAILED.toString())) {
                        tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        tvStatus.setText(R.string.failed);
                    } else {
                        // A status matching none of the four leaves the status text unset and the
                        // date block visible, while the fields above are already filled.
                        return;
                    }
                    relativeLayout.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
