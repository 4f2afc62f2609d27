package com.fennotro.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennotro.edigital_pe.R;
import com.fennotro.ui.ReportsFragment;

/**
 * Hosts ReportsFragment inside fragment_frame; the activity itself only sets up the action bar.
 */
public class ReportsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        getSupportActionBar().s(R.string.reports);

        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = new BackStackRecord(fragmentManager);
        fragmentTransaction.h(R.id.fragment_frame, new ReportsFragment());
        fragmentTransaction.d();
    }

    /**
     * Up behaves like Back, so this screen returns to whichever one opened it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
