/*
 * Shows a searchable list of electricity providers passed in through the OperatorList intent extra
 * and returns the tapped provider to the calling screen. onResponse can also rebuild the providers
 * list from a JSON reply, turning each element into an ElectricityProvider and splitting its
 * comma-separated data into a list. Each change to the search text replaces the list adapter with
 * one over the matching subset, or over the full list when the text is empty. A tap finishes with
 * RESULT_OK and puts the provider's id, name, parameter and data list in the extras.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ElectricityProvider;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class SelectProvider extends AppCompatActivity implements ResponseListener2 {

    /**
     * Shared by the search filter and the adapters. It is replaced either by the intent extra in
     * onCreate or by a parsed reply in onResponse.
     */
    public ArrayList<ElectricityProvider> providers;
    public ListView providerList;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public Boolean ready = false, loading = false;

    @Override
    public void onResponse(String output, boolean isError) {
        // This acts only when isError is false. The reply "1" means no package is assigned, and any
        // other reply is read as a JSON array.
        if (!isError) {
            if (output.equals("1")) {
                AppUtils.showToast(SelectProvider.this, MessageType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A new list replaces the old one before parsing, so after a JSON error it
                    // holds only the providers read up to that point.
                    providers = new ArrayList<ElectricityProvider>();
                    JSONArray jsonArray = new JSONArray(output);
                    // Each element of the array is read.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String image_name = jsonObject.getString("icon");
                        String validator2 = jsonObject.getString("validator2");
                        String data = jsonObject.getString("data");

                        // getString returns the text "null" for a JSON null, so a null validator2
                        // is stored as "0".
                        if (validator2.equals("null") || validator2.equals(null)) {
                            validator2 = "0";
                        }

                        ArrayList<String> dataList = new ArrayList<String>();
                        // Example: "A,B" yields [A, B], "A" yields [A], and "" or "null" yield an
                        // empty list.
                        if (!(data.equals("")) && (!data.equalsIgnoreCase("null"))) {
                            if (data.contains(",")) {
                                String[] dataArray = data.split(",");
                                for (int j = 0; j < dataArray.length; j++) {
                                    dataList.add(dataArray[j]);
                                }
                            } else {
                                dataList.add(data);
                            }
                        }

                        // The electricity parameter is passed as null here.
                        ElectricityProvider provider = new ElectricityProvider(operator_id, operator_name, image_name, null, validator2, dataList);
                        // MSEDCL is inserted at the front and the others keep their reply order,
                        // so X, MSEDCL, Y becomes MSEDCL, X, Y.
                        if (operator_id.equals(ElectricityProvider.MSEDCL)) {
                            providers.add(0, provider);
                        } else {
                            providers.add(provider);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);
        getSupportActionBar().setTitle(R.string.select_provider);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        providerList = findViewById(R.id.lvOperators);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // The adapter and empty view are set only when this extra is present. providers is the
        // same list the search later filters.
        if (intent.hasExtra("OperatorList")) {
            providers = (ArrayList<ElectricityProvider>) intent.getSerializableExtra("OperatorList");
            ProviderAdapter operatorAdapter = new ProviderAdapter(SelectProvider.this, R.layout.provider_view, providers);
            providerList.setAdapter(operatorAdapter);
            providerList.setEmptyView(emptyView);
        }

        // Tapping anywhere on the search view expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default; filtering
                // happens on each text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ProviderAdapter adapter;
                // The match is a case-insensitive substring test on the operator name, so "pow"
                // matches "City Power". A new adapter is built for each change, and the empty view
                // is attached again.
                if (newText.length() > 0) {
                    ArrayList<ElectricityProvider> tempList = new ArrayList<>();
                    for (int i = 0; i < providers.size(); i++) {
                        ElectricityProvider provider = providers.get(i);
                        if (provider.getOperator_name().toLowerCase().contains(newText.toLowerCase())) {
                            tempList.add(provider);
                        }
                    }
                    adapter = new ProviderAdapter(SelectProvider.this, R.layout.provider_view, tempList);
                } else {
                    // Clearing the text brings back the full list.
                    adapter = new ProviderAdapter(SelectProvider.this, R.layout.provider_view, providers);
                }
                providerList.setAdapter(adapter);
                providerList.setEmptyView(emptyView);
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class ProviderAdapter extends ArrayAdapter<ElectricityProvider> {

        public Context context;
        public int layoutId;
        public ArrayList<ElectricityProvider> items;

        public ProviderAdapter(Context context, int layoutId, ArrayList<ElectricityProvider> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew, and its click listener captures that row's provider.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView ivOperatorImage = view.findViewById(R.id.operator_image);
            TextView tvOperatorName = view.findViewById(R.id.tvOperator);

            ElectricityProvider provider = items.get(position);
            tvOperatorName.setText(provider.getOperator_name());
            AppUtils.loadBannerImage(context, ivOperatorImage, provider.getImage_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent is handed back through setResult, not started. The caller reads
                    // OperatorID, OperatorName, ElectricityParameter and DataList from it.
                    Intent intent = new Intent(SelectProvider.this, Electricity.class);
                    intent.putExtra("OperatorID", provider.getOperator_id());
                    intent.putExtra("OperatorName", provider.getOperator_name());
                    intent.putExtra("ElectricityParameter", provider.getElectricity_parameter());
                    intent.putExtra("DataList", provider.getData_list());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyStyle(view);
            return view;
        }
    }
}
