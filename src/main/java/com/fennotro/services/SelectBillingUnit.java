/*
 * Shows a searchable list of billing units fetched from the server and returns the unit the user
 * taps to the activity that started this one. onCreate wires the views and sends one request, and
 * onResponse parses the reply into BillingUnit objects held in billingUnits. On each keystroke the
 * search listener filters that shared list into a fresh adapter. Each row's click handler puts the
 * unit id into a result intent and finishes the activity.
 */
package com.fennotro.services;

import android.app.Activity;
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

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBillingUnit extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Full, unfiltered list. onResponse replaces it and the search listener reads it, so a search
     * typed before the reply arrives filters an empty list.
     */
    public ArrayList<BillingUnit> billingUnits = new ArrayList<>();

    /**
     * Each array element must carry string fields "bu" and "name": "bu" becomes the id and "name"
     * the display name.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        // The list is rebuilt only when isError is false. An error leaves the current list and
        // adapter untouched.
        if (!isError) {
            // A new list is assigned rather than the old one cleared, so an adapter built from the
            // previous list keeps its own rows until it is replaced below.
            billingUnits = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String unitId = jsonObject.getString("bu");
                    String unitName = jsonObject.getString("name");
                    BillingUnit unit = new BillingUnit(unitId, unitName);
                    billingUnits.add(unit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            BillingUnitAdapter billingUnitAdapter = new BillingUnitAdapter(SelectBillingUnit.this, R.layout.billing_unit_view, billingUnits);
            listView.setAdapter(billingUnitAdapter);
            // The empty view appears whenever the adapter has no rows, for example after an empty
            // JSON array or a failure on the first element.
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_billing_unit);

        getSupportActionBar().setTitle(R.string.select_billing_unit);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBillingUnit);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        HashMap<String, String> postData = new HashMap<String, String>();
        // No parameters are posted. This activity, a ResponseListener2, is passed in so the reply
        // can reach onResponse.
        ApiRequest apiRequest = new ApiRequest(SelectBillingUnit.this, SelectBillingUnit.this, ApiUrls.BILLING_UNITS, postData, SelectBillingUnit.this, true);
        apiRequest.execute();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                BillingUnitAdapter billingUnitAdapter;

                // Match the query against both the unit id and the unit name
                if (s.length() > 0) {
                    ArrayList<BillingUnit> searchBillingUnit = new ArrayList<BillingUnit>();
                    for (int i = 0; i < billingUnits.size(); i++) {
                        BillingUnit unit = billingUnits.get(i);
                        // Case-insensitive substring match: the query "ab" keeps a unit with id
                        // "AB12", and also one named "Central Lab".
                        if (unit.unitId.toLowerCase().contains(s.toLowerCase()) || unit.unitName.toLowerCase().contains(s.toLowerCase()) ) {
                            searchBillingUnit.add(unit);
                        }
                    }
                    billingUnitAdapter = new BillingUnitAdapter(SelectBillingUnit.this, R.layout.billing_unit_view, searchBillingUnit);
                } else {
                    // An empty query restores the full list.
                    billingUnitAdapter = new BillingUnitAdapter(SelectBillingUnit.this, R.layout.billing_unit_view, billingUnits);
                }
                listView.setAdapter(billingUnitAdapter);
                listView.setEmptyView(emptyView);
                // Returning false leaves SearchView free to run its default handling, such as
                // showing suggestions.
                return false;
            }
        });
    }

    public class BillingUnit {
        public String unitId;
        public String unitName;

        public BillingUnit(String unitId, String unitName) {
            this.unitId = unitId;
            this.unitName = unitName;
        }

        public String toString() {
            // The string form is the id alone, not the name.
            return unitId;
        }
    }

    /**
     * Non-static inner class, so its click handler calls setResult and finish on the enclosing
     * activity.
     */
    public class BillingUnitAdapter extends ArrayAdapter<BillingUnit> {

        public Context context;
        public int layoutResource;
        public ArrayList<BillingUnit> units;

        public BillingUnitAdapter(Context context, int resource, ArrayList<BillingUnit> objects) {
            super(context, resource, objects);

            this.context = context;
            layoutResource = resource;
            units = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResource, null);
            TextView tvUnitID = view.findViewById(R.id.txt1);
            TextView tvUnitName = view.findViewById(R.id.txt2);

            // units is the list this adapter was built with, so during a search position indexes
            // the filtered list, not billingUnits.
            final BillingUnit unit = units.get(position);

            tvUnitID.setText(unit.unitId);
            tvUnitName.setText(unit.unitName);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is only handed back through setResult and never started here.
                    // What it carries back is the "UnitID" extra.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("UnitID", unit.unitId);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(view);
            return view;
        }
    }

    /**
     * Up goes through onBackPressed, which finishes without calling setResult, so the caller
     * receives RESULT_CANCELED.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
