/*
 * Shows a two-item menu, Recharge and Bill Payment, and opens the matching help screen when a row
 * is tapped. The click listener routes by row position alone. The order in which the labels are
 * added must therefore match its case numbers.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

public class Help extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvHelp = (ListView)findViewById(R.id.lvHelp);
        ArrayList<String> helps = new ArrayList<>();
        helps.add(getResources().getString(R.string.recharge));
        helps.add(getResources().getString(R.string.bill_payment));

        // The raw ArrayAdapter puts each label into the R.id.txt view inside list_item_help_main
        // rows.
        ArrayAdapter arrayAdapter = new ArrayAdapter(Help.this, R.layout.list_item_help_main, R.id.txt, helps);
        lvHelp.setAdapter(arrayAdapter);

        lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = null;
                // Position 0 opens HelpRecharge and position 1 opens HelpBillPayment. Any other
                // position returns before startActivity, so a null intent is never started.
                switch (i) {
                    case 0:
                        intent = new Intent(Help.this, HelpRecharge.class);
                        break;
                    case 1:
                        intent = new Intent(Help.this, HelpBillPayment.class);
                        break;
                    default:
                        return;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
