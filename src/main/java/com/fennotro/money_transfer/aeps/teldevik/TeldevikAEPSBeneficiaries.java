/*
 * Lists the user's settlement beneficiaries, filters them by name, and leads from each row to
 * settlement or document upload, or to adding a new beneficiary. loadBeneficiaries runs on
 * creation and again whenever a screen started with request code 1234 returns RESULT_OK. Each
 * successful reply replaces the beneficiaries field and installs a fresh adapter over it. The
 * search listener builds a new adapter over a filtered copy of that field on every change, and a
 * reload shows the full list even while a query is in the box. The inner adapter inflates each row
 * and binds its buttons to the beneficiary shown in it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;

public class TeldevikAEPSBeneficiaries extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addFab;
    public RelativeLayout emptyView;

    /**
     * The full unfiltered list from the last reply. The search filter always reads from this
     * field.
     */
    public ArrayList<TeldevikAEPSBeneficiary> beneficiaries = new ArrayList<>();

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Only status "1" replaces the list. Other statuses keep the old list and adapter
                // and show the server message.
                if (status.equals("1")) {
                    JSONArray array = jsonObject.getJSONArray("data");

                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i<array.length(); i++) {
                        JSONObject beneficiary = array.getJSONObject(i);
                        // getString throws if a key is missing. One incomplete entry therefore
                        // abandons the rest of the loop, leaving beneficiaries partly filled while
                        // the ListView keeps its previous adapter.
                        String beneId = beneficiary.getString("beneid");
                        String bankName = beneficiary.getString("bankname");
                        String account = beneficiary.getString("account");
                        String ifsc = beneficiary.getString("ifsc");
                        String name = beneficiary.getString("name");
                        String account_type = beneficiary.getString("account_type");
                        String verified = beneficiary.getString("verified");
                        String statusBene = beneficiary.getString("status");
                        String merchantCode = beneficiary.getString("merchantcode");
                        TeldevikAEPSBeneficiary teldevikAEPSBeneficiary = new TeldevikAEPSBeneficiary(beneId, bankName, account, ifsc, name, account_type, verified, statusBene, merchantCode);
                        beneficiaries.add(teldevikAEPSBeneficiary);
                    }

                    BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, R.layout.teldevik_aeps_beneficiary_view, beneficiaries);
                    listView.setAdapter(adapter);
                    // emptyView is shown in place of the list whenever the adapter has no rows.
                    listView.setEmptyView(emptyView);
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsbeneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addFab = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the SearchView expands it, not only its icon.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        addFab.setOnClickListener(v -> {
            Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSAddBeneficiary.class);
            // 1234 is the request code that onActivityResult matches before reloading.
            startActivityForResult(intent, 1234);
        });

        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the name only. For example, "an" matches
                // both "Anil" and "Mohan".
                if (newText.length() > 0) {
                    ArrayList<TeldevikAEPSBeneficiary> filteredList = new ArrayList<>();
                    for (int i = 0; i<beneficiaries.size(); i++) {
                        TeldevikAEPSBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(beneficiary);
                        }
                    }

                    BeneficiaryAdapter adapter = new TeldevikAEPSBeneficiaries.BeneficiaryAdapter(TeldevikAEPSBeneficiaries.this, R.layout.teldevik_aeps_beneficiary_view, filteredList);
                    listView.setAdapter(adapter);
                    listView.setEmptyView(emptyView);
                } else {
                    // An empty query restores the adapter over the full list.
                    TeldevikAEPSBeneficiaries.BeneficiaryAdapter adapter = new TeldevikAEPSBeneficiaries.BeneficiaryAdapter(TeldevikAEPSBeneficiaries.this, R.layout.teldevik_aeps_beneficiary_view, beneficiaries);
                    listView.setAdapter(adapter);
                    listView.setEmptyView(emptyView);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        loadBeneficiaries();
    }

    /**
     * Sends an empty parameter map, and the reply arrives in onResponse.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, TeldevikAEPSBeneficiaries.this, ApiUrls.TELDEVIK_AEPS_BENEFICIARIES, params, this, true).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload-documents screen is also started with 1234, so its RESULT_OK triggers a
        // reload too.
        if ((requestCode == 1234) && (resultCode == Activity.RESULT_OK)) {
            loadBeneficiaries();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Keeps its own reference to the list it was built with, so getView reads the filtered or full
     * list that this adapter shows.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<TeldevikAEPSBeneficiary> {
        public Context context;
        public int layoutResId;
        public ArrayList<TeldevikAEPSBeneficiary> items;

        public BeneficiaryAdapter(Context context, int layoutResId, ArrayList<TeldevikAEPSBeneficiary> items) {
            super(context, layoutResId, items);

            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call instead of reusing convertView, so each row's
            // listeners are always bound to the beneficiary at this position.
            convertView = layoutInflater.inflate(layoutResId, null);
            TextView beneficiaryName = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView accountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView ifscCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView bank = convertView.findViewById(R.id.tvBank);
            Button select = convertView.findViewById(R.id.btnSelect);
            Button uploadDocuments = convertView.findViewById(R.id.btnUploadDocuments);

            TeldevikAEPSBeneficiary beneficiary = items.get(position);

            beneficiaryName.setText(beneficiary.getName());
            accountNumber.setText(beneficiary.getAccount());
            ifscCode.setText(beneficiary.getIfsc());
            bank.setText(beneficiary.getBankname());

            // Status "1" hides the upload button; any other status shows it.
            if (beneficiary.getStatus().equals("1")) {
                uploadDocuments.setVisibility(View.GONE);
            } else {
                uploadDocuments.setVisibility(View.VISIBLE);
            }

            select.setOnClickListener(v -> {
                Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSSettlement.class);
                // TeldevikAEPSSettlement reads this with getSerializableExtra, so the model has to
                // stay Serializable.
                intent.putExtra("Beneficiary", beneficiary);
                startActivity(intent);
            });

            uploadDocuments.setOnClickListener(v -> {
                Intent intent = new Intent(context, TeldevikAEPSUploadDocuments.class);
                intent.putExtra("bene_id", beneficiary.getBene_id());
                // Started through the outer activity with the same request code as the add screen.
                startActivityForResult(intent, 1234);
            });

            ViewUtils.applyStyle(select, uploadDocuments);
            return convertView;
        }
    }
}
