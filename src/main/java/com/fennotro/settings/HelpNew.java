/*
 * Shows two tiles that open the newer help screens: Recharge opens HelpRechargeNew and Bill
 * Payment opens HelpBillPaymentNew. Neither intent carries any data. Both tiles get the shared
 * click animation in one call at the end of onCreate.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import app.network.ViewUtils;

public class HelpNew extends AppCompatActivity {

    public FrameLayout rechargeFrame, billPaymentFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);
        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rechargeFrame = (FrameLayout) findViewById(R.id.recharge_frame);
        billPaymentFrame = (FrameLayout) findViewById(R.id.bill_payment_frame);

        rechargeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpRechargeNew.class);
                startActivity(intent);
            }
        });

        billPaymentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpBillPaymentNew.class);
                startActivity(intent);
            }
        });

        ViewUtils.applyClickAnimation(rechargeFrame, billPaymentFrame);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this screen and returns to whichever activity opened it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
