package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.edigital_pe.R;

import app.network.ViewUtils;

/**
 * Landing activity that lets the user choose between the two MATM
 * services: balance enquiry and cash withdrawal.
 *
 * <p>The selected service is forwarded to {@link MATMActivity} via the
 * "MATMService" intent extra.</p>
 */
public class MATMMenu extends AppCompatActivity {

    /** Card view that opens the balance-enquiry flow. */
    public CardView balanceEnquiryFrame;

    /** Click handler -- launches the balance-enquiry flow. */
    public void onBalanceEnquiryClick(View v) {
        Intent intent = new Intent(MATMMenu.this, MATMActivity.class);
        // "BE" and "CW" are the only codes MATMActivity acts on: it hides the amount for "BE" and
        // requires a positive amount for "CW".
        intent.putExtra("MATMService", "BE");
        startActivity(intent);
    }

    /** Click handler -- launches the cash-withdrawal flow. */
    public void onCashWithdrawalClick(View v) {
        Intent intent = new Intent(MATMMenu.this, MATMActivity.class);
        intent.putExtra("MATMService", "CW");
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmmenu);
        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryFrame = findViewById(R.id.balanceEnquiryFrame);
        CardView cashWithdrawalFrame = findViewById(R.id.cashWithdrawalFrame);
        // Both cards share the same styling; only the balance card is kept as a field.
        ViewUtils.applyStyle(balanceEnquiryFrame, cashWithdrawalFrame);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
