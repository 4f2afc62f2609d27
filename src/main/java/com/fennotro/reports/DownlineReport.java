/*
 * Lists member records matching a live search text. Every change to the SearchView text calls
 * loadDownlines, which hides the list behind a shimmer placeholder and posts the encrypted query
 * to ApiUrls.DOWNLINE_REPORT. The reply arrives in onResponse, which turns each JSON object into a
 * string map and gives the list to a new MemberAdapter. The adapter builds each row from its map.
 * On rows whose upline_id matches AppUtils.sessionCustomerId it offers a link that opens
 * MemberDetails with that row's customer_id.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ResponseListener2;

public class DownlineReport extends AppCompatActivity implements ResponseListener2 {

    public ListView listView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is swapped back for the list before the error check, so a failed request
        // still ends the loading state. On error the previous adapter stays in place.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {
            ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // first_name is stored in id and then joined to last_name with one space to
                    // form member_name.
                    String id = jsonObject.getString("first_name");
                    String lastname = jsonObject.getString("last_name");
                    String mobile = jsonObject.getString("mobile");
                    String customerID = jsonObject.getString("customer_display_id");
                    String businessName = jsonObject.getString("business_name");
                    String customerId = jsonObject.getString("customer_id");
                    String uplineId = jsonObject.getString("upline_id");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("member_name", id+" "+lastname);
                    map.put("mobile_number", mobile);
                    map.put("customer_display_id", customerID);
                    map.put("business_name", businessName);
                    map.put("customer_id", customerId);
                    map.put("upline_id", uplineId);
                    menuItems.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownlineReport.MemberAdapter adapter = new DownlineReport.MemberAdapter(DownlineReport.this, R.layout.downline_view, menuItems);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rows are read by position from items, the same list handed to ArrayAdapter, so the row count
     * and getView agree.
     */
    public class MemberAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int layoutResId;

        public MemberAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.items = items;
            layoutResId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so its visibility and click listener come only
            // from this position's map.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvMemberName = (TextView) view.findViewById(R.id.tvMemberName);
            TextView tvMobileNumber = (TextView) view.findViewById(R.id.tvMobileNumber);
            TextView tvDisplayID = view.findViewById(R.id.tvDisplayID);
            TextView tvBusinessName = view.findViewById(R.id.tvBusinessName);
            TextView tvViewDetails = view.findViewById(R.id.tvViewDetails);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);

            HashMap<String, String> item = items.get(position);

            tvMemberName.setText(item.get("member_name"));
            tvMobileNumber.setText(item.get("mobile_number"));
            tvDisplayID.setText(item.get("customer_display_id"));
            tvBusinessName.setText(item.get("business_name"));
            // The details link shows only on rows whose upline_id equals AppUtils.sessionCustomerId.
            // Every row has that key because onResponse always puts it.
            if(item.get("upline_id").equals(AppUtils.sessionCustomerId)){
                detailsLayout.setVisibility(View.VISIBLE);
            }else{
                detailsLayout.setVisibility(View.GONE);
            }

            // The listener captures this row's map, so a click sends this member's customer_id to
            // MemberDetails.
            tvViewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MemberDetails.class);
                    intent.putExtra("customer_id", item.get("customer_id"));
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    public final void loadDownlines(String searchText){
        // The list stays hidden behind the shimmer until onResponse runs.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> postData = new HashMap<>();
        // The search text is sent under the key "string" after passing through
        // AppUtils.encryptAes.
        postData.put("string", AppUtils.encryptAes(searchText));

        ApiRequest apiRequest = new ApiRequest(DownlineReport.this, this, ApiUrls.DOWNLINE_REPORT, postData, this, false);
        apiRequest.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);

        getSupportActionBar().setTitle(R.string.downline_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Tapping the SearchView expands it into its editable state.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchText) {
                // Returning false leaves submit to the SearchView's default handling; results
                // follow text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change issues a new request, and each reply replaces the adapter, so
                // the list shows whichever reply is handled last.
                loadDownlines(newText);
                return false;
            }
        });

        // The first load uses the current query, so the screen fills before any typing.
        loadDownlines(searchView.getQuery().toString());
        // ListView shows emptyView in place of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
