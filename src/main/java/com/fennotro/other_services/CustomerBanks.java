/*
 * Lists the user's saved bank accounts from the CUSTOMER_BANKS endpoint and opens AddBank to add
 * or edit one. loadBanks sends the request, and onResponse turns the JSON array into CustomerBank
 * objects shown by CustomerBanksAdapter. Both the add button and each row's edit button start
 * AddBank with request code 1111. onActivityResult reloads the list when AddBank returns RESULT_OK
 * for that code, so a saved change shows without reopening the screen.
 */
package com.fennotro.other_services;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.CustomerBank;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.OrderFilter;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class CustomerBanks extends AppCompatActivity implements ResponseListener2 {

    public ListView bankListView;
    public FloatingActionButton addFab;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * isLoaderEnabled is passed straight to ApiRequest. The first load passes false while the
     * shimmer is visible, and reloads after a save pass true.
     */
    public final void loadBanks(Boolean isLoaderEnabled) {
        new ApiRequest(this, this, ApiUrls.CUSTOMER_BANKS, new HashMap<>(), this, isLoaderEnabled).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is cleared before the error check, so even a failed reload ends the loading
        // state.
        bankListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {

            ArrayList<CustomerBank> banks = new ArrayList<>();
            // Any exception stops the parsing, but the adapter below is still built from the rows
            // read before the failure. For example, if the third object lacks "ifsc", only the
            // first two accounts appear.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String bank_id = jsonObject.getString("bank_id");
                    String bank_name = jsonObject.getString("name");
                    String ac_type = jsonObject.getString("ac_type");
                    String ac_number = jsonObject.getString("account_number");
                    String ifsc = jsonObject.getString("ifsc");
                    String branch = jsonObject.getString("branch");
                    String mobile_number = jsonObject.getString("mobile_number");
                    banks.add(new CustomerBank(id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobile_number));
                }
            }
            catch (Exception e) { e.printStackTrace(); }

            CustomerBanksAdapter adapter = new CustomerBanksAdapter(this, R.layout.bank_view, banks);
            bankListView.setAdapter(adapter);
            // Shows emptyView when the parsed list has no entries.
            bankListView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the code used by both the add and the edit launch, so either one finishing with
        // RESULT_OK triggers a reload.
        if(requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadBanks(Boolean.TRUE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBanks);
        addFab = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addBankActivity = new Intent(CustomerBanks.this, AddBank.class);
                startActivityForResult(addBankActivity, 1111);
            }
        });

        // Initial loading state until onResponse runs. Reloads from onActivityResult do not show
        // the shimmer again.
        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadBanks(Boolean.FALSE);
        ViewUtils.setupView(addFab);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class CustomerBanksAdapter extends ArrayAdapter<CustomerBank> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<CustomerBank> banks;

        public CustomerBanksAdapter(Context context, int layoutResourceId, ArrayList<CustomerBank> banks) {
            super(context, layoutResourceId, banks);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.banks = banks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so each text and listener is set anew for its
            // position.
            View listItem = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvAccountHolderName = listItem.findViewById(R.id.tvAccountHolderName);
            TextView tvBank = listItem.findViewById(R.id.tvBank);
            TextView tvAccountType = listItem.findViewById(R.id.tvAccountType);
            TextView tvAccountNumber = listItem.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = listItem.findViewById(R.id.tvIFSCCode);
            TextView tvBranch = listItem.findViewById(R.id.tvBranch);
            TextView tvMobileNumber = listItem.findViewById(R.id.tvMobileNumber);
            Button btnEdit = listItem.findViewById(R.id.btnEdit);

            CustomerBank bank = banks.get(position);
            tvAccountHolderName.setText(bank.getAc_holder_name());
            tvBank.setText(bank.getBank_name());
            // Unlike BankDetails, an unknown type code clears the text explicitly here.
            if(bank.getAc_type().equals(OrderFilter.FILTER_ONE.toString())) {
                tvAccountType.setText(R.string.saving);
            } else if(bank.getAc_type().equals(OrderFilter.FILTER_TWO.toString())) {
                tvAccountType.setText(R.string.current);
            } else {
                tvAccountType.setText("");
            }
            tvAccountNumber.setText(bank.getAc_number());
            tvIFSCCode.setText(bank.getIfsc());
            tvBranch.setText(bank.getBranch());
            tvMobileNumber.setText(bank.getMobile_number());

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent addBankActivity = new Intent(CustomerBanks.this, AddBank.class);
                    // AddBank enters edit mode only when both the "Bank" and "isEdit" extras are
                    // present, and it reads "Bank" as a serializable CustomerBank, so both extras
                    // are required here.
                    addBankActivity.putExtra("Bank", bank);
                    addBankActivity.putExtra("isEdit", true);
                    startActivityForResult(addBankActivity, 1111);
                }
            });
            ViewUtils.setupView(btnEdit);

            return listItem;
        }
    }
}
