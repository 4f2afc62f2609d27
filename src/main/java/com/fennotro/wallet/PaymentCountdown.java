/*
 * Shows a five-minute countdown beside a collect-payment request's amount, UPI ID, app name and
 * app image, all taken from the launching intent, and closes the screen when the timer ends. The
 * four views are filled only when all four extras ("Amount", "app", "img", "UPIID") are present;
 * if any is missing they keep their layout defaults while the countdown still runs.
 */
package com.fennotro.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.edigital_pe.R;

import app.network.AppUtils;

import app.util.ValidationUtils;

public class PaymentCountdown extends AppCompatActivity {
    public CountdownView countdownView;
    public TextView amountView,upiIdView,appNameView;
    public ImageView appImageView;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);
        getSupportActionBar().setTitle(R.string.collect_pay_request);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        countdownView = findViewById(R.id.countdownView);
        amountView = findViewById(R.id.tvAmount);
        upiIdView = findViewById(R.id.tvUPIID);
        appImageView = findViewById(R.id.ivApp);
        appNameView = findViewById(R.id.tvApp);

        // 300000 ms is 5 × 60 × 1000, i.e. five minutes; the timer starts before the extras are
        // checked, so it runs even when they are absent.
        countdownView.start(300000L);

        Intent i = getIntent();
        if (i.hasExtra("Amount") && i.hasExtra("app")
                && i.hasExtra("img")&& i.hasExtra("UPIID")) {
            // The rupee string resource and a space are prefixed, so an "Amount" of "250" shows as
            // the rupee sign followed by " 250".
            amountView.setText(getResources().getString(R.string.rupee)+" "+i.getStringExtra("Amount"));
            upiIdView.setText(i.getStringExtra("UPIID"));
            appNameView.setText(i.getStringExtra("app"));

            // The image path is "qr/" plus the "img" extra, e.g. "qr/app.png" for "app.png", and
            // is passed to AppUtils.loadImageUrl for the app image view.
            String imageURL = ValidationUtils.newBuilder("qr/").append(i.getStringExtra("img")).toString();
            AppUtils.loadImageUrl(this,appImageView,imageURL);
        }


        // When the countdown reaches zero the activity finishes, returning to the previous screen.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                finish();
            }
        });
    }

    /**
     * Up navigation goes through the back handling, so it closes the screen the same way the back
     * button does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
