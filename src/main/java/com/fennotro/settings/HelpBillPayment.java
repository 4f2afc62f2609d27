/*
 * Builds the bill-payment help as five titled groups and hands them to ExpandableHelpAdapter for a
 * ListView. Each group's strings follow one shape: an intro string first, then the step strings,
 * then a closing string formatted with the app name. This is the same order HelpDetails reads as
 * header, rows and footer. The last group is a title with an empty list. All text comes from
 * string resources, so wording changes belong in the resource files.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import app.network.ExpandableHelpAdapter;

public class HelpBillPayment extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment);
        // This title is a literal, while the other help screens take theirs from string resources.
        getSupportActionBar().setTitle("Bill Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ListView lvBillPayment = (ListView) findViewById(R.id.lvBillPayment);

        // Groups appear in the order added: postpaid mobile, landline, electricity, insurance,
        // then the help text.
        ArrayList<RechargeHelp> dataList = new ArrayList<>();

        ArrayList<String> help = new ArrayList<>();

        // Postpaid mobile uses the h4 intro, six steps h41 to h46, and h40 last, eight strings in
        // all.
        help.add(getResources().getString(R.string.h4));
        help.add(getResources().getString(R.string.h41));
        help.add(getResources().getString(R.string.h42));
        help.add(getResources().getString(R.string.h43));
        help.add(getResources().getString(R.string.h44));
        help.add(getResources().getString(R.string.h45));
        help.add(getResources().getString(R.string.h46));
        // h40 is a format string; getString substitutes app_name into it, as it does for h50, h60
        // and h70 below.
        help.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));
        RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), help);
        dataList.add(rechargeHelp);

        help = new ArrayList<>();
        help.add(getResources().getString(R.string.h5));
        help.add(getResources().getString(R.string.h51));
        help.add(getResources().getString(R.string.h52));
        help.add(getResources().getString(R.string.h53));
        help.add(getResources().getString(R.string.h54));
        help.add(getResources().getString(R.string.h55));
        help.add(getResources().getString(R.string.h56));
        help.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.landline_bill), help);
        dataList.add(rechargeHelp);

        help = new ArrayList<>();
        // Electricity has seven steps, h61 to h67, so nine strings, one more than the other
        // groups. HelpBillPaymentNew builds the same list for its electricity tile, and the two
        // must be kept in step.
        help.add(getResources().getString(R.string.h6));
        help.add(getResources().getString(R.string.h61));
        help.add(getResources().getString(R.string.h62));
        help.add(getResources().getString(R.string.h63));
        help.add(getResources().getString(R.string.h64));
        help.add(getResources().getString(R.string.h65));
        help.add(getResources().getString(R.string.h66));
        help.add(getResources().getString(R.string.h67));
        help.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.electricity), help);
        dataList.add(rechargeHelp);

        help = new ArrayList<>();
        help.add(getResources().getString(R.string.h7));
        help.add(getResources().getString(R.string.h71));
        help.add(getResources().getString(R.string.h72));
        help.add(getResources().getString(R.string.h73));
        help.add(getResources().getString(R.string.h74));
        help.add(getResources().getString(R.string.h75));
        help.add(getResources().getString(R.string.h76));
        help.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.insurance), help);
        dataList.add(rechargeHelp);

        // The help_str group has no body strings, so the adapter receives a title-only entry for
        // it.
        help = new ArrayList<>();
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.help_str), help);
        dataList.add(rechargeHelp);

        // list_item_help_1 is the row layout passed to the adapter.
        ExpandableHelpAdapter expandableListAdapter = new ExpandableHelpAdapter(HelpBillPayment.this, R.layout.list_item_help_1, dataList);
        lvBillPayment.setAdapter(expandableListAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
