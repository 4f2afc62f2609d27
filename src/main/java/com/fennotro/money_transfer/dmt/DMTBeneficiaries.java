/*
 * Shows a sender's beneficiaries and spending limit. loadBeneficiaries posts the sender's mobile
 * number, and onResponse fills in the balance, limit, used amount and usage percentage, then
 * rebuilds the list. Typing in the search box filters that list by beneficiary name on the device
 * without a new request. The add button opens DMTAddBeneficiary for a result. Each row can open
 * DMTMoneyTransfer for its beneficiary or send a delete request. A successful add or delete calls
 * loadBeneficiaries again, so the shown list is rebuilt from a fresh server reply.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.FormInputHelper;
import com.fennotro.data.Beneficiary;
import com.fennotro.edigital_pe.R;

import app.util.ValidationUtils;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the list reply through ResponseListener2; delete replies go to the row adapter instead.
 */
public class DMTBeneficiaries extends AppCompatActivity implements ResponseListener2 {

    public SearchView txtSearch;
    public ListView lvBeneficiaries;
    /**
     * Holds the full list from the latest reply. onResponse replaces it with a new list, and the
     * search filter reads from it without changing it.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<>();
    public FloatingActionButton fabAdd;
    public TextView tvSenderName, tvMobileNumber, tvAvailable, tvUtilized, tvLimit, tvCount;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtSearch = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);
        tvSenderName = findViewById(R.id.tvSenderName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvAvailable = findViewById(R.id.tvAvailable);
        tvUtilized = findViewById(R.id.tvUtilized);
        tvLimit = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        tvCount = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSearch.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Both extras are required; without them the header stays blank and no list request is
        // made when the screen opens.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderName")) {
            tvMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            tvSenderName.setText(intent.getStringExtra("SenderName"));

            loadBeneficiaries();
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DMTBeneficiaries.this, DMTAddBeneficiary.class);
                FormInputHelper.putTextExtra(tvMobileNumber,intent,"MobileNumber");
                // Request code 1111 is matched in onActivityResult to reload after a successful
                // add.
                startActivityForResult(intent, 1111);
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView perform its default submit action; filtering
                // already happens in onQueryTextChange as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both sides are lower-cased before a substring test on the name, so query RA
                // matches Ravi and Sara but not Amit. An empty query restores the full list. A new
                // adapter is set on every change.
                ArrayList<Beneficiary> searchResults;
                if (newText.length() > 0) {
                    searchResults = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBeneficiaryName().toLowerCase().contains(newText.toLowerCase())) {
                            searchResults.add(beneficiary);
                        }
                    }
                    BeneficiaryAdapter adapter = new BeneficiaryAdapter(DMTBeneficiaries.this, R.layout.beneficiary_view, searchResults);
                    lvBeneficiaries.setAdapter(adapter);
                    lvBeneficiaries.setEmptyView(emptyView);
                } else {
                    BeneficiaryAdapter adapter = new BeneficiaryAdapter(DMTBeneficiaries.this, R.layout.beneficiary_view, beneficiaries);
                    lvBeneficiaries.setAdapter(adapter);
                    lvBeneficiaries.setEmptyView(emptyView);
                }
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
     * Reads the number from tvMobileNumber, so that view must be filled before the call; the reply
     * arrives in onResponse.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(tvMobileNumber.getText().toString().trim()));

        new ApiRequest(this,this, ApiUrls.GET_BENEFICIARIES,data,this, Boolean.TRUE).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is emptied before parsing, so a failed parse leaves an empty or partly
            // filled list rather than the previous one.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(response);

                JSONObject sender = jsonObj.getJSONObject("sender");
                String available = sender.getString("balance");
                String limit = sender.getString("max_limit");

                BigDecimal bd_available;
                try {
                    // A balance or limit that is not a valid number is taken as zero instead of
                    // ending the parse.
                    bd_available = new BigDecimal(available.trim());
                } catch (Exception ex){
                    bd_available = BigDecimal.ZERO;
                }
                BigDecimal bd_limit;
                try {
                    bd_limit = new BigDecimal(limit.trim());
                } catch (Exception ex){
                    bd_limit = BigDecimal.ZERO;
                }
                // Used amount is the limit minus the balance: a limit of 25000 and a balance of
                // 20000 give 5000 used.
                BigDecimal bd_used = bd_limit.subtract(bd_available);

                // Share of the limit already used, in percent
                BigDecimal percentage = bd_limit.signum() == 0 ? BigDecimal.ZERO
                        : bd_used.divide(bd_limit, 10, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                // intValue drops the fraction. 5000 of 25000 gives 0.2 times 100, so the bar and
                // label show 20. A zero limit yields 0 instead of dividing by zero.
                progressBar.setProgress(percentage.intValue());

                tvCount.setText(percentage.intValue() + "%");
                // stripTrailingZeros followed by toPlainString prints 25000.00 as 25000, with no
                // exponent form.
                tvAvailable.setText(bd_available.stripTrailingZeros().toPlainString());
                tvLimit.setText(bd_limit.stripTrailingZeros().toPlainString());
                tvUtilized.setText(bd_used.stripTrailingZeros().toPlainString());

                JSONObject jsonObject = jsonObj.getJSONObject("beneficiary");
                JSONArray beneficiaryArray = jsonObject.getJSONArray("Beneficiary");
                // Each entry needs all six keys. A missing key throws, which keeps the rows parsed
                // before it and drops the rest.
                for (int i = 0; i < beneficiaryArray.length(); i++) {
                    JSONObject obj = beneficiaryArray.getJSONObject(i);
                    String BeneficiaryCode = obj.getString("BeneficiaryCode");
                    String BeneficiaryName = obj.getString("BeneficiaryName");
                    String AccountNumber = obj.getString("AccountNumber");
                    String AccountType = obj.getString("AccountType");
                    String IFSC = obj.getString("IFSC");
                    String Bankname = obj.getString("Bankname");

                    Beneficiary beneficiary = new Beneficiary(BeneficiaryCode, BeneficiaryName, AccountNumber, AccountType, IFSC, Bankname);

                    beneficiaries.add(beneficiary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the catch, so the list view is refreshed even when parsing stopped
            // partway.
            BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, R.layout.beneficiary_view, beneficiaries);
            lvBeneficiaries.setAdapter(adapter);
            lvBeneficiaries.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the add screen's code with RESULT_OK, which DMTAddBeneficiary sets
        // after BENEFICIARY_ADDED.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    /**
     * Declared as an inner class so its row buttons can read tvMobileNumber and call
     * loadBeneficiaries of the enclosing activity. It also serves as the listener for its own
     * delete requests.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements ResponseListener2 {

        public Context context;
        public int layoutId;
        /**
         * Either the full beneficiaries list or a search result list, whichever was passed in;
         * rows are read from it by position.
         */
        public ArrayList<Beneficiary> items;

        public BeneficiaryAdapter(Context context, int layoutId, ArrayList<Beneficiary> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvBeneficiaryName = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryCode = convertView.findViewById(R.id.tvBeneficiaryCode);
            TextView tvAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView tvBank = convertView.findViewById(R.id.tvBank);
            Button btnSelect = convertView.findViewById(R.id.btnSelect);
            Button btnDelete = convertView.findViewById(R.id.btnDelete);

            Beneficiary beneficiary = items.get(position);

            tvBeneficiaryName.setText(beneficiary.getBeneficiaryName());
            tvBeneficiaryCode.setText(beneficiary.getBeneficiaryCode());
            tvAccountNumber.setText(beneficiary.getAccountNumber());
            tvIFSCCode.setText(beneficiary.getIFSC());
            tvBank.setText(beneficiary.getBankname());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DMTBeneficiaries.this,DMTMoneyTransfer.class);
                    // The whole Beneficiary object goes to DMTMoneyTransfer, together with the
                    // sender's number from the header.
                    intent.putExtra("Beneficiary", beneficiary);
                    FormInputHelper.putTextExtra(tvMobileNumber,intent,"MobileNumber");
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> data = new HashMap<>();
                    ValidationUtils.putEncodedText(tvMobileNumber,data,"mobile_number");
                    // The code is read back from this row's tvBeneficiaryCode, which was filled
                    // from the same beneficiary above.
                    data.put("code", AppUtils.encryptAes(tvBeneficiaryCode.getText().toString().trim()));

                    // The adapter, not the activity, is passed as the response listener, so the
                    // reply goes to the adapter's onResponse.
                    new ApiRequest(DMTBeneficiaries.this,DMTBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY,data,BeneficiaryAdapter.this, Boolean.TRUE).execute();
                }
            });

            ViewUtils.styleButtons(btnDelete, btnSelect);

            return convertView;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            // Shows the server message for any parsed reply. On BENEFICIARY_DELETED the list is
            // fetched again, and the new adapter shows the full list even if a search query is
            // still typed.
            if (!isError) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    AppUtils.showToast(context, MessageType.INFO, message);

                    if (status.equals(RequestTypes.BENEFICIARY_DELETED.toString())) {
                        loadBeneficiaries();
                    } else if (status.equals(RequestTypes.BENEFICIARY_NOT_DELETED.toString())) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
