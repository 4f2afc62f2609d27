/*
 * Hosts a ReportsFragment inside the fragment_frame container under the reports title, with Up
 * navigation acting as back.
 */
package com.fennotro.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennotro.edigital_pe.R;
import com.fennotro.ui.ReportsFragment;

public class ReportsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        getSupportActionBar().setTitle(R.string.reports);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The replace runs on every onCreate, including recreation after rotation, so a new
        // ReportsFragment replaces any restored one; commit applies it asynchronously after
        // onCreate returns.
        fragmentTransaction.replace(R.id.fragment_frame, new ReportsFragment());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through back handling, so it simply closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
