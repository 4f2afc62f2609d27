/*
 * Builds a fixed list of six question-and-answer entries from string resources and shows them in a
 * ListView through RechargeHelpAdapter, using list_item_help rows. Each RechargeHelp pairs a
 * question string as its title with a list of answer strings. Nothing is loaded at runtime beyond
 * the current locale's resources.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.RechargeHelp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import app.network.RechargeHelpAdapter;

public class FAQ extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f_a_q);
        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ListView lvFAQ = (ListView)findViewById(R.id.lvFAQ);
        // Entries are added in display order, so the adapter receives q1 first and q6 last.
        ArrayList<RechargeHelp> faq = new ArrayList<>();

        // Only the first question has more than one answer line (three in all); each later
        // question has exactly one.
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(getResources().getString(R.string.a11));
        dataList.add(getResources().getString(R.string.a12));
        dataList.add(getResources().getString(R.string.a13));
        RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.q1), dataList);
        faq.add(rechargeHelp);

        // A fresh list for each question keeps the answers of each entry separate, whether or not
        // RechargeHelp copies the list it is given.
        dataList = new ArrayList<>();
        dataList.add(getResources().getString(R.string.a2));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q2), dataList);
        faq.add(rechargeHelp);

        dataList = new ArrayList<>();
        dataList.add(getResources().getString(R.string.a3));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q3), dataList);
        faq.add(rechargeHelp);

        dataList = new ArrayList<>();
        dataList.add(getResources().getString(R.string.a4));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q4), dataList);
        faq.add(rechargeHelp);

        dataList = new ArrayList<>();
        // a5 is a format string whose argument is the app name, so the name is filled in at
        // runtime.
        dataList.add(getResources().getString(R.string.a5, getResources().getString(R.string.app_name)));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q5), dataList);
        faq.add(rechargeHelp);

        dataList = new ArrayList<>();
        dataList.add(getResources().getString(R.string.a6));
        rechargeHelp = new RechargeHelp(getResources().getString(R.string.q6), dataList);
        faq.add(rechargeHelp);

        RechargeHelpAdapter rechargeHelpAdapter = new RechargeHelpAdapter(FAQ.this, R.layout.list_item_help, faq);
        lvFAQ.setAdapter(rechargeHelpAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
