/*
 * Shows a read-only list of bank accounts fetched from the BANK_DETAILS endpoint, with a share
 * button on each account. onCreate shows a shimmer placeholder and sends the request. onResponse
 * swaps the shimmer for the list, parses the JSON array into BankDetailItem objects and hands them
 * to BankDetailsAdapter. The adapter builds each row, maps the account-type code to a label, and
 * builds the share text from the same item.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.OrderFilter;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class BankDetails extends AppCompatActivity implements ResponseListener2 {

    public ListView bankListView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean isError) {
        // The list is shown and the shimmer hidden before the error check, so a failed request
        // still ends the loading state.
        bankListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {

            ArrayList<BankDetailItem> banks = new ArrayList<>();
            try {
                // Expects a JSON array of objects that each hold every key read below. A missing
                // key throws JSONException, which drops the whole list, so no adapter is set at
                // all.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String bank_name = jsonObject.getString("name");
                    String account_number = jsonObject.getString("account_number");
                    String account_holder = jsonObject.getString("ac_holder_name");
                    String account_type = jsonObject.getString("ac_type");
                    String branch = jsonObject.getString("branch");
                    String ifsc_code = jsonObject.getString("ifsc");
                    banks.add(new BankDetailItem(bank_name, account_number, account_holder, account_type, branch, ifsc_code));
                }
                BankDetailsAdapter bankDetailsAdapter = new BankDetailsAdapter(BankDetails.this, R.layout.list_item_bank_details, banks);
                bankListView.setAdapter(bankDetailsAdapter);
                // Set after the adapter so that emptyView appears when the array had no entries.
                bankListView.setEmptyView(emptyView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(R.string.bank_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Bind controls from layout
        bankListView = findViewById(R.id.lvBankDetails);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The list stays hidden and the shimmer visible until onResponse runs.
        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        //Load bank details from server
        HashMap<String, String> params = new HashMap<>();
        // The last argument is the same flag that CustomerBanks.loadBanks names isLoaderEnabled;
        // here it is false.
        new ApiRequest(BankDetails.this, BankDetails.this, ApiUrls.BANK_DETAILS, params, BankDetails.this, Boolean.FALSE).execute();
    }

    /**
     * Keeps its own reference to the items list for getView. This is the same list that is handed
     * to the ArrayAdapter superclass.
     */
    public class BankDetailsAdapter extends ArrayAdapter<BankDetailItem> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<BankDetailItem> items;

        public BankDetailsAdapter(Context context, int layoutResourceId, ArrayList<BankDetailItem> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so no text or
            // visibility from an earlier row carries over.
            View listItem = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvBankName = listItem.findViewById(R.id.tvBankName);
            TextView tvAccNo = listItem.findViewById(R.id.tvAccNo);
            TextView tvAccHolder = listItem.findViewById(R.id.tvAccHolder);
            TextView tvAccTypeLabel = listItem.findViewById(R.id.tvAccTypeLabel);
            TextView tvAccType = listItem.findViewById(R.id.tvAccType);
            TextView tvBranchLabel = listItem.findViewById(R.id.tvBranchLabel);
            TextView tvBranch = listItem.findViewById(R.id.tvBranch);
            TextView tvIFSCCode = listItem.findViewById(R.id.tvIFSCCode);
            ImageButton imgBtnShare = listItem.findViewById(R.id.imgBtnShare);
            ImageView ivLogo = listItem.findViewById(R.id.ivLogo);

            tvAccTypeLabel.setText(getResources().getString(R.string.account_type) + ":");
            tvBranchLabel.setText(getResources().getString(R.string.branch) + ":");

            BankDetailItem item = items.get(position);
            tvBankName.setText(item.bank_name);
            tvAccNo.setText(item.account_number);
            tvAccHolder.setText(item.account_holder);
            // Codes other than FILTER_ONE and FILTER_TWO leave the layout's default text in
            // tvAccType.
            if(item.account_type.equals(OrderFilter.FILTER_ONE.toString())) {
                tvAccType.setText(R.string.saving);
            } else if(item.account_type.equals(OrderFilter.FILTER_TWO.toString())) {
                tvAccType.setText(R.string.current);
            }
            tvBranch.setText(item.branch);
            tvIFSCCode.setText(item.ifsc_code);

            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the account-type label shown in the row rather than the raw code, so
                    // the shared text carries the same wording as the row. Each field goes on its
                    // own line, sent as plain text through the system chooser.
                    String clip = item.bank_name + "\n" + getResources().getString(R.string.account_holder) + ": "
                            + item.account_holder + "\n" + getResources().getString(R.string.account_number) + ": " +
                            item.account_number + "\n" + getResources().getString(R.string.ifsc_code) + ": " + item.ifsc_code + "\n" +
                            getResources().getString(R.string.account_type) + ": " + tvAccType.getText().toString().trim() + "\n" +
                            getResources().getString(R.string.branch) + ": " + item.branch;

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, clip);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
                }
            });
            ViewUtils.setupView(imgBtnShare);

            // Only a bank whose trimmed name equals ICICI Bank, ignoring case, gets a logo image,
            // and its name view keeps the layout's visibility. Every other bank shows its name and
            // hides the logo.
            if (item.bank_name.trim().equalsIgnoreCase("ICICI Bank")) {
                ivLogo.setImageResource(R.drawable.ic_icici);
            } else {
                tvBankName.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.GONE);
            }

            return listItem;
        }
    }

    /**
     * Plain holder for one parsed account. account_type keeps the server's code as a string so the
     * adapter can map it to a label.
     */
    public class BankDetailItem {
        public String bank_name, account_number, account_holder, account_type, branch, ifsc_code;

        public BankDetailItem(String bank_name, String account_number, String account_holder, String account_type, String branch, String ifsc_code) {
            this.bank_name = bank_name;
            this.account_number = account_number;
            this.account_holder = account_holder;
            this.account_type = account_type;
            this.branch = branch;
            this.ifsc_code = ifsc_code;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
