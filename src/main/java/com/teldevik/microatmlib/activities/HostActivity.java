/*
 * Shows the activity_host layout and nothing else; it holds no state and handles no input or
 * results.
 */
package com.teldevik.microatmlib.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

public class HostActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
    }
}
