/*
 * Shows a searchable list of banks and hands the tapped one back to the screen that opened it. The
 * full list comes from the "BankList" intent extra. Every change to the search text builds a new
 * adapter over a case-insensitive name match, or over the full list when the text is empty.
 * Tapping a row sets an OK result that carries the bank under "Bank" and closes the screen.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;

import java.util.ArrayList;

import app.network.ViewTagger;

public class SelectBank extends AppCompatActivity {

    public SearchView txtSearch;
    public ListView lvBank;
    public RelativeLayout emptyView;
    /**
     * Full, unfiltered bank list that every search filters from. It stays empty when no "BankList"
     * extra arrives, so searches then match nothing.
     */
    public ArrayList<InstantPayBank> banks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvBank = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Expands the SearchView when any part of it is clicked, so the text field opens without a
        // tap on the search icon itself.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without the extra, no adapter is set here, so the list stays blank until the first query
        // change installs one.
        if (intent.hasExtra("BankList")) {
            banks = (ArrayList<InstantPayBank>) intent.getSerializableExtra("BankList");
            SelectBank.BankAdapter bankAdapter = new SelectBank.BankAdapter(SelectBank.this, R.layout.circle_view, banks);
            lvBank.setAdapter(bankAdapter);
            lvBank.setEmptyView(emptyView);
        }

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A new list and adapter are built on every keystroke rather than filtering in
                // place. For example, "bAn" is lowercased to "ban" and keeps "Axis Bank" but drops
                // "SBI".
                ArrayList<InstantPayBank> bankList = new ArrayList<>();
                SelectBank.BankAdapter bankAdapter;
                if (newText.length() > 0) {
                    for (int i = 0; i < banks.size(); i++) {
                        InstantPayBank b = banks.get(i);
                        if (b.getBank_name().toLowerCase().contains(newText.toLowerCase())) {
                            bankList.add(b);
                        }
                    }
                    bankAdapter = new BankAdapter(SelectBank.this, R.layout.circle_view, bankList);
                } else {
                    // Clearing the query shows the whole original list again.
                    bankAdapter = new BankAdapter(SelectBank.this, R.layout.circle_view, banks);
                }
                lvBank.setAdapter(bankAdapter);
                lvBank.setEmptyView(emptyView);
                // Returning false leaves the SearchView to apply its own default handling as well.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each adapter keeps its own reference to the list it was built with, so row positions index
     * the filtered list, not the activity's banks field.
     */
    public class BankAdapter extends ArrayAdapter<InstantPayBank> {

        public Context context;
        public int layoutResId;
        public ArrayList<InstantPayBank> banks;

        public BankAdapter(Context context, int layoutResId, ArrayList<InstantPayBank> banks) {
            super(context, layoutResId, banks);
            this.context = context;
            this.layoutResId = layoutResId;
            this.banks = banks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row gets
            // its own click handler for its own bank.
            View row = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvCircle = row.findViewById(R.id.tvCircle);

            InstantPayBank b = banks.get(position);
            tvCircle.setText(b.getBank_name());

            // The click captures the bank for this row. setResult delivers it to the activity that
            // started this one for a result, and finish returns control there.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(SelectBank.this, AEPSActivity.class);
                    in.putExtra("Bank", b);
                    setResult(RESULT_OK, in);
                    finish();
                }
            });
            ViewTagger.tag(row);
            return row;
        }
    }
}
