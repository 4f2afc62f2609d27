/*
 * Builds the recharge help as two titled groups, prepaid mobile and DTH, and shows them through
 * ExpandableHelpAdapter with list_item_help_1 rows. Each group's strings run intro first, then six
 * step strings, then a closing string formatted with the app name. That makes eight entries per
 * group, the same shape HelpBillPayment uses. Help opens this screen for its first row.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import app.network.ExpandableHelpAdapter;

public class HelpRecharge extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge);
        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ListView lvRecharge = (ListView) findViewById(R.id.lvRecharge);

        ArrayList<RechargeHelp> dataList = new ArrayList<>();

        ArrayList<String> help = new ArrayList<>();

        // Prepaid uses the h1 intro, steps h11 to h16, and h10 last with app_name substituted into
        // it.
        help.add(getResources().getString(R.string.h1));
        help.add(getResources().getString(R.string.h11));
        help.add(getResources().getString(R.string.h12));
        help.add(getResources().getString(R.string.h13));
        help.add(getResources().getString(R.string.h14));
        help.add(getResources().getString(R.string.h15));
        help.add(getResources().getString(R.string.h16));
        help.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));
        RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), help);
        dataList.add(rechargeHelp);

        // A new list for each group keeps the DTH strings out of the prepaid entry, whether or not
        // RechargeHelp copies what it receives.
        help = new ArrayList<>();
        help.add(getResources().getString(R.string.h2));
        help.add(getResources().getString(R.string.h21));
        help.add(getResources().getString(R.string.h22));
        help.add(getResources().getString(R.string.h23));
        help.add(getResources().getString(R.string.h24));
        help.add(getResources().getString(R.string.h25));
        help.add(getResources().getString(R.string.h26));
        help.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.dth_recharge), help);
        dataList.add(rechargeHelp);

        // Groups show in the order added: prepaid first, then DTH.
        ExpandableHelpAdapter expandableListAdapter = new ExpandableHelpAdapter(HelpRecharge.this, R.layout.list_item_help_1, dataList);
        lvRecharge.setAdapter(expandableListAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
