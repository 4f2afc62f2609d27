/*
 * Shows up to two QR code pages in a swipeable pager with matching tabs, chosen by two boolean
 * intent extras. onCreate adds one tab for each true extra, sizes QrPagerAdapter to that tab
 * count, and links tabs and pager in both directions. getItem reads the ICICI extra again to
 * decide which fragment sits at each position.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.edigital_pe.R;

import payment.IciciQrFragment;
import payment.RazorpayQrFragment;

public class AllQR extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_qr);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, the screen gets no tabs and no pager
        // adapter.
        if (intent.hasExtra("icici_bank_qr") && intent.hasExtra("razorpay_qr")) {
            Boolean isRazorpayQR = intent.getBooleanExtra("razorpay_qr", false);
            Boolean isICICIQR = intent.getBooleanExtra("icici_bank_qr", false);

            if (isICICIQR) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText("QR Code 1");
                // The second argument of addTab selects the tab only when it is the first one
                // added, so whichever QR tab comes first starts selected.
                tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
            }

            if (isRazorpayQR) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText("QR Code 2");
                tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
            }

            // The page count equals the number of tabs just added: 0, 1 or 2.
            QrPagerAdapter adapter = new QrPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // This listener moves the tab indicator when the user swipes, and the tab listener
            // below moves the pager when a tab is tapped.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            // register the listener only once
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class QrPagerAdapter extends FragmentPagerAdapter {
        public int pageCount;

        public QrPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // With both extras true, position 0 is the ICICI fragment and position 1 the Razorpay
            // one. With only the Razorpay extra true, the single page 0 gets the Razorpay fragment
            // because the ICICI check fails. With only the ICICI extra true, the single page is
            // the ICICI fragment.
            if (position == 0 && getIntent().getBooleanExtra("icici_bank_qr", false)) {
                return new IciciQrFragment();
            } else {
                return new RazorpayQrFragment();
            }
        }
    }
}
