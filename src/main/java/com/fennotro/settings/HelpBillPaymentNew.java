/*
 * Offers electricity and insurance help as two tappable tiles and sends the chosen topic to
 * HelpDetails. Each click builds a RechargeHelp from string resources: intro first, step strings
 * next and the closing string, formatted with the app name, last. It passes this whole object in
 * the "Help" extra, which HelpDetails reads back and splits into header, rows and footer. The
 * help_str text is shown directly in a TextView, and both tiles get the shared click animation.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import app.network.ViewUtils;

public class HelpBillPaymentNew extends AppCompatActivity {

    public FrameLayout electricityFrame, insuranceFrame;
    public TextView helpText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment_new);
        getSupportActionBar().setTitle(R.string.bill_payment);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        electricityFrame = (FrameLayout) findViewById(R.id.electricity_frame);
        insuranceFrame = (FrameLayout) findViewById(R.id.insurance_frame);
        helpText = (TextView) findViewById(R.id.tvHelp);

        electricityFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt on every tap rather than once in onCreate. Its strings match
                // the electricity group in HelpBillPayment exactly: h6, h61 to h67, then h60.
                ArrayList<String> help = new ArrayList<>();
                help.add(getResources().getString(R.string.h6));
                help.add(getResources().getString(R.string.h61));
                help.add(getResources().getString(R.string.h62));
                help.add(getResources().getString(R.string.h63));
                help.add(getResources().getString(R.string.h64));
                help.add(getResources().getString(R.string.h65));
                help.add(getResources().getString(R.string.h66));
                help.add(getResources().getString(R.string.h67));
                help.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.electricity), help);

                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                // The key must equal the "Help" string that HelpDetails checks with hasExtra; a
                // mismatch leaves that screen with only its layout and no title. HelpDetails reads
                // the object with getSerializableExtra.
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        insuranceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Insurance uses h7, h71 to h76 and h70: eight strings, which give six step rows
                // in HelpDetails.
                ArrayList<String> help = new ArrayList<>();
                help.add(getResources().getString(R.string.h7));
                help.add(getResources().getString(R.string.h71));
                help.add(getResources().getString(R.string.h72));
                help.add(getResources().getString(R.string.h73));
                help.add(getResources().getString(R.string.h74));
                help.add(getResources().getString(R.string.h75));
                help.add(getResources().getString(R.string.h76));
                help.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.insurance), help);

                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // This is the same help_str string that titles the empty last group in HelpBillPayment.
        String h = getResources().getString(R.string.help_str);
        helpText.setText(h);

        // Both tiles are passed to applyClickAnimation in a single call.
        ViewUtils.applyClickAnimation(electricityFrame, insuranceFrame);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
