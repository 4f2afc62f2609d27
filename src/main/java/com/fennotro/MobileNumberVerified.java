/*
 * Shows a confirmation screen and, when Next is pressed, passes the mobile number and refer code
 * it was started with on to CustomerEmailVerification.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import app.network.ViewUtils;

public class MobileNumberVerified extends AppCompatActivity {

    public String mobileNumber = "", referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        Button btnNext = findViewById(R.id.btnNext);
        ViewUtils.setupButton(btnNext);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both fields keep their initial values
        // and those are forwarded unchanged.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }
    }

    public void onNextClick(View view) {
        Intent intent = new Intent(MobileNumberVerified.this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        // Finishing takes this screen off the back stack once the next step starts.
        finish();
    }
}
