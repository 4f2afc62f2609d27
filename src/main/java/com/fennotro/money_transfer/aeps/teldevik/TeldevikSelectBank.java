/*
 * Lists the banks passed in the BankList extra, filters them by name as the user types, and
 * returns the tapped bank to the caller. The full list stays in bankList. Every query change
 * builds a new BankAdapter over either a filtered copy or the full list. Each row's click handler
 * puts that row's bank in the Bank extra, sets RESULT_OK and finishes the screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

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
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import java.util.ArrayList;

import app.network.ViewUtils;

public class TeldevikSelectBank extends AppCompatActivity {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Empty unless the intent carries BankList; each search filters this full list, never the
     * previous filtered result.
     */
    public ArrayList<TeldevikAEPSBank> bankList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_select_bank);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it, not only tapping its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without the extra no adapter is set, and the empty view is not attached until the first
        // query change.
        if (intent.hasExtra("BankList")) {
            bankList = (ArrayList<TeldevikAEPSBank>) intent.getSerializableExtra("BankList");
            BankAdapter adapter = new BankAdapter(TeldevikSelectBank.this, R.layout.circle_view, bankList);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                BankAdapter adapter;
                // Case-insensitive substring match on the bank name; for example, "sbi" matches
                // any name containing "SBI". Clearing the text restores the full list.
                if (text.length() > 0) {
                    ArrayList<TeldevikAEPSBank> filterList = new ArrayList<>();
                    for (int i=0; i<bankList.size(); i++) {
                        TeldevikAEPSBank bank = bankList.get(i);
                        if (bank.getBankName().toLowerCase().contains(text.toLowerCase())) {
                            filterList.add(bank);
                        }
                    }
                    adapter = new BankAdapter(TeldevikSelectBank.this, R.layout.circle_view, filterList);
                } else {
                    adapter = new BankAdapter(TeldevikSelectBank.this, R.layout.circle_view, bankList);
                }
                listView.setAdapter(adapter);
                listView.setEmptyView(emptyView);
                // Returning false leaves the SearchView's default handling of the event in place.
                return false;
            }
        });
    }

    /**
     * Keeps its own reference to the list it was built with and reads rows from it by position, so
     * each adapter shows exactly that filtered or full list.
     */
    public class BankAdapter extends ArrayAdapter<TeldevikAEPSBank> {

        public Context context;
        public int layoutId;
        public ArrayList<TeldevikAEPSBank> items;

        public BankAdapter(Context context, int layoutId, ArrayList<TeldevikAEPSBank> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new circle_view row for each position and fills tvCircle with the bank
            // name.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvName = view.findViewById(R.id.tvCircle);

            TeldevikAEPSBank bank = items.get(position);
            tvName.setText(bank.getBankName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen bank reaches the caller's onActivityResult as the Bank extra with
                    // RESULT_OK, and this screen closes.
                    Intent intent = new Intent(TeldevikSelectBank.this, TeldevikAEPSActivity.class);
                    intent.putExtra("Bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.prepareViews(view);
            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
