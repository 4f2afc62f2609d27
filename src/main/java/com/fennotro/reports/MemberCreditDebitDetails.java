/*
 * Shows a single credit or debit transfer passed from MemberCreditDebit as the Serializable
 * HashMap extra Details. It reads the same keys that MemberCreditDebit.onResponse fills.
 */
package com.fennotro.reports;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.HashMap;

public class MemberCreditDebitDetails extends AppCompatActivity {

    public TextView tvMemberID, tvRemark, tvMemberName, tvAmount, tvDate, tvStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit_details);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvMemberID = findViewById(R.id.tvMemberID);
        tvRemark = findViewById(R.id.tvRemark);
        tvMemberName = findViewById(R.id.tvMemberName);
        tvAmount = findViewById(R.id.tvAmount);
        tvDate = findViewById(R.id.tvDate);
        tvStatus = findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        // Without the extra, every view keeps its layout default.
        if (intent.hasExtra("Details")) {
            HashMap<String, String> member = (HashMap<String, String>) intent.getSerializableExtra("Details");
            tvMemberName.setText(member.get("member_name"));
            tvDate.setText(member.get("date"));
            // The amount is shown as it was formatted for the list, with trailing zeros already
            // stripped.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + member.get("amount"));

            // Same rule as the list: status "1" is a green credit and any other value is a red
            // debit.
            if (member.get("status").equals("1")) {
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            tvMemberID.setText(member.get("member_id"));
            tvRemark.setText(member.get("remark"));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
