/*
 * Shows a searchable list of VIP numbers loaded from the VIP_NUMBERS endpoint and returns the
 * chosen one to the calling activity. onCreate binds the views, starts an ApiRequest with empty
 * params and this activity as listener, and sets up a query listener. onResponse parses the JSON
 * array into vipNumbers and attaches an adapter. Each query change builds a fresh adapter over a
 * filtered copy of vipNumbers, or over the full list, and tapping a row sets RESULT_OK with Number
 * and Amount extras and finishes.
 */
package com.fennotro.services;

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

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class SelectVIPNumber extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Holds the full, unfiltered list. Each successful response replaces it with a new list rather
     * than clearing it, and the search filter reads it, so text typed before the first response
     * matches nothing.
     */
    public ArrayList<VipNumber> vipNumbers = new ArrayList<>();

    /**
     * Keeps the number and amount strings exactly as the server sent them; both are shown in the
     * row and returned to the caller.
     */
    public class VipNumber {
        public String number;
        public String amount;

        public VipNumber(String id, String number, String amount) {
            this.number = number;
            this.amount = amount;
        }
    }

    @Override
    public void onResponse(String message, boolean isError) {
        // Error responses are ignored, so the list and the current adapter stay as they were.
        if (!isError) {
            vipNumbers = new ArrayList<>();
            // A parse failure stops the loop but keeps the entries added so far, and the adapter
            // below is still attached. A malformed element at index 3 leaves rows 0 to 2 visible.
            try {
                JSONArray jsonArray = new JSONArray(message);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // getString throws if any of the three keys is missing, which ends parsing
                    // through the catch below.
                    String id = object.getString("id");
                    String number = object.getString("number");
                    String amount = object.getString("amount");

                    VipNumber vipNumber = new VipNumber(id, number, amount);
                    vipNumbers.add(vipNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            VipNumberAdapter vipNumberAdapter = new VipNumberAdapter(SelectVIPNumber.this, R.layout.vip_number_view, vipNumbers);
            listView.setAdapter(vipNumberAdapter);
            // The empty view is shown whenever the adapter has no items, for example when the
            // server returns an empty array.
            listView.setEmptyView(emptyView);
        }
    }

    public class VipNumberAdapter extends ArrayAdapter<VipNumber> {

        public Context context;
        public int layoutResId;
        public ArrayList<VipNumber> items;

        public VipNumberAdapter(Context context, int layoutResId, ArrayList<VipNumber> items) {
            super(context, layoutResId,  items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResId, null);

            TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);

            final VipNumber vipNumber = items.get(position);
            tvNumber.setText(vipNumber.number);
            tvAmount.setText(vipNumber.amount);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent only carries the result data back to the caller; the Service
                    // class named in it is not started.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Number", vipNumber.number);
                    intent.putExtra("Amount", vipNumber.amount);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.setupViews(convertView);
            return  convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vipnumber);
        getSupportActionBar().setTitle(R.string.select_number);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvVIPNumber);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search field expands it, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        // Sent once per onCreate. The reply comes back through onResponse because this activity is
        // passed as the listener.
        ApiRequest apiRequest = new ApiRequest(SelectVIPNumber.this, SelectVIPNumber.this, ApiUrls.VIP_NUMBERS, params, this,true);
        apiRequest.execute();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                VipNumberAdapter adapter;
                // A query of "99" keeps numbers containing 99, such as 9990012345. The query is
                // lowercased and then matched with a case-sensitive contains, and an empty query
                // restores the full list.
                if (newText.length() > 0) {
                    ArrayList<VipNumber> items = new ArrayList<>();
                    for (int i = 0; i < vipNumbers.size(); i++) {
                        VipNumber vipNumber = vipNumbers.get(i);
                        if (vipNumber.number.contains(newText.toLowerCase())) {
                            items.add(vipNumber);
                        }
                    }
                    adapter = new VipNumberAdapter(SelectVIPNumber.this, R.layout.vip_number_view, items);
                } else {
                    adapter = new VipNumberAdapter(SelectVIPNumber.this, R.layout.vip_number_view, vipNumbers);
                }
                listView.setAdapter(adapter);
                listView.setEmptyView(emptyView);
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes the screen without setting a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
