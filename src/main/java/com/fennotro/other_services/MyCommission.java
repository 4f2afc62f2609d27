/*
 * Shows the user's commission or surcharge rate for each operator, grouped by service type.
 * onCreate sends one commission request and hides the list behind a shimmer until onResponse runs.
 * onResponse parses the JSON array into commissions and builds one chip per distinct service. It
 * then checks the first chip, so the chip-group listener fills the list with that service's rows.
 * The list gets an adapter only from that listener or from CommissionFilter, which swaps in a new
 * CommissionAdapter each time it filters.
 */
package com.fennotro.other_services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ButtonState;
import app.network.Codes;
import app.network.ResponseListener2;

public class MyCommission extends AppCompatActivity implements ResponseListener2 {

    /**
     * Holds every row from the latest successful response. The chip listener filters from it, and
     * onResponse replaces the whole list rather than appending to it.
     */
    public ArrayList<Commission> commissions = new ArrayList<>();
    public ListView listView;
    public ChipGroup chipGroup;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    /**
     * Position of the chip checked after loading. Chips are added in the order their service first
     * appears in the response, so 0 is the first service seen.
     */
    private static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);

        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = (ListView) findViewById(R.id.lvCommission);
        chipGroup = (ChipGroup) findViewById(R.id.chip_group);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> params = new HashMap<>();
        // The session customer id, passed through AppUtils.encryptAes, is the only request
        // parameter.
        params.put("user_id", AppUtils.encryptAes(AppUtils.sessionCustomerId));

        // The list stays hidden behind the shimmer until a response arrives.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // This activity is the listener, so the reply arrives in onResponse. No adapter is set
        // here, so the list has no rows until a chip is checked.
        ApiRequest apiRequest = new ApiRequest(MyCommission.this, this, ApiUrls.MY_COMMISSION, params, MyCommission.this, false);
        apiRequest.execute();

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // When a chip is unchecked and none replaces it, checkedId is View.NO_ID. The
                // lookup then returns null, and the current adapter stays in place.
                Chip chip = group.findViewById(checkedId);
                if(chip != null) {
                    String ServiceType = chip.getText().toString();

                    // Filter commissions based on ServiceType selected.
                    ArrayList<Commission> filteredCommissions = new ArrayList<>();
                    // A chip with empty text shows every row and shares the commissions list
                    // itself, not a copy. Any other text must match serviceType exactly, including
                    // case.
                    if (ServiceType.equals("")) {
                        filteredCommissions = commissions;
                    } else {
                        for (Commission c : commissions) {
                            if (c.serviceType.equals(ServiceType)) {
                                filteredCommissions.add(c);
                            }
                        }
                    }

                    // A new adapter is built on every selection. setEmptyView shows emptyView when
                    // the chosen service has no rows.
                    CommissionAdapter commissionAdapter = new CommissionAdapter(MyCommission.this, R.layout.list_item_commission, filteredCommissions);
                    listView.setAdapter(commissionAdapter);
                    listView.setEmptyView(emptyView);
                }
            }
        });
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // This runs for error replies too: the shimmer goes away, but commissions and the chips
        // keep their previous contents.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {

            // A fresh list per response keeps rows from an earlier reply from being duplicated.
            commissions = new ArrayList<>();
            ArrayList<String> ServiceTypes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);

                    // getString throws JSONException when a key is missing. Control then jumps to
                    // the catch, so rows parsed before the bad one stay in commissions but the
                    // chips are not rebuilt.
                    String OperatorName = row.getString("operator_name").trim();
                    String ServiceType = row.getString("service");
                    String CommissionSurcharge = row.getString("commission_surcharge");
                    String IsSurcharge = row.getString("type");
                    String IsFlat = row.getString("is_flat_percent");
                    String OperatorID = row.getString("operator_id");
                    String operator_image = row.getString("icon");

                    // Normalises the rate before display: "2.50" becomes "2.5" and "10.00" becomes
                    // "10". toPlainString prevents the stripped value from appearing as "1E+1". A
                    // value that will not parse, such as "abc", shows as "0".
                    BigDecimal CommissionSurchargeAmount;
                    try {
                        CommissionSurchargeAmount = new BigDecimal(CommissionSurcharge);
                    } catch (Exception e) {
                        CommissionSurchargeAmount = BigDecimal.ZERO;
                    }
                    Commission commission = new Commission(OperatorName, ServiceType, CommissionSurchargeAmount.stripTrailingZeros().toPlainString(), IsSurcharge, IsFlat, OperatorID, operator_image);
                    commissions.add(commission);

                    // Records each service once, in first-seen order. Services "A", "B", "A"
                    // produce chips "A" and "B".
                    if(!ServiceTypes.contains(ServiceType)) {
                        ServiceTypes.add(ServiceType);
                    }
                }

                // Old chips are cleared first, so a repeated response does not add a second set.
                chipGroup.removeAllViews();
                for(int i = 0; i < ServiceTypes.size(); i++){
                    @SuppressLint("InflateParams") Chip chip = (Chip) LayoutInflater.from(MyCommission.this).inflate(R.layout.commission_chip_view, null);
                    chip.setText(ServiceTypes.get(i));
                    chipGroup.addView(chip);
                }
                // An empty array leaves no chips and nothing checked, and the list then has no
                // adapter. Checking the first chip lets the group listener show that service's
                // rows.
                if(ServiceTypes.size() > 0) {
                    Chip defaultChip = (Chip) chipGroup.getChildAt(DEFAULT_INDEX);
                    defaultChip.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then returns whatever the superclass reports for up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders commission rows and provides an operator-name filter. The list passed in serves as
     * the data for both getView and CommissionFilter.
     */
    public class CommissionAdapter extends ArrayAdapter<Commission> {

        public Context context;
        public int layoutResID;
        public ArrayList<Commission> items;
        public CommissionFilter filter;

        public CommissionAdapter(Context context, int layoutResourceId, ArrayList<Commission> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResID = layoutResourceId;
            this.items = items;
        }

        @Override
        public Filter getFilter() {
            // Created lazily, so each adapter reuses a single filter instance.
            if(filter == null) {
                filter = new CommissionFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            @SuppressLint({"InflateParams", "ViewHolder"}) View row = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvOperator = (TextView)row.findViewById(R.id.tvOperator);
            TextView tvCommission = (TextView)row.findViewById(R.id.tvCommission);
            TextView tvServiceType = (TextView)row.findViewById(R.id.tvServiceType);
            ImageView imgView = (ImageView)row.findViewById(R.id.imageView);

            Commission d = items.get(position);
            tvOperator.setText(d.operatorName);
            tvServiceType.setText(d.serviceType);
            String commissionText = "";
            AppUtils.loadBannerImage(context, imgView, d.operatorImage);
            // Four flag combinations choose the text format. For example, with surchargeFlag equal
            // to Codes.TYPE_ONE, flatFlag equal to ButtonState.STATE_TWO and a value of "10", the
            // text reads rupee string, "10", then the flat string. Any other combination leaves
            // the commission text empty.
            if(d.surchargeFlag.equals(Codes.TYPE_TWO.toString()) && d.flatFlag.equals(ButtonState.STATE_ONE.toString())) {
                commissionText = d.commissionSurcharge + " % " + getResources().getString(R.string.surcharge);
            }
            else if(d.surchargeFlag.equals(Codes.TYPE_ONE.toString()) && d.flatFlag.equals(ButtonState.STATE_TWO.toString())) {
                commissionText = getResources().getString(R.string.rupee) + " " + d.commissionSurcharge + " " + getResources().getString(R.string.flat);
            }
            else if(d.surchargeFlag.equals(Codes.TYPE_ONE.toString()) && d.flatFlag.equals(ButtonState.STATE_ONE.toString())) {
                commissionText = d.commissionSurcharge + " %";
            }
            else if(d.surchargeFlag.equals(Codes.TYPE_TWO.toString()) && d.flatFlag.equals(ButtonState.STATE_TWO.toString())) {
                commissionText = getResources().getString(R.string.rupee) + " " + d.commissionSurcharge + " " + getResources().getString(R.string.surcharge);
            }
            tvCommission.setText(commissionText);

            return row;
        }

        /**
         * Matches rows whose operatorName contains the query, ignoring case. Filter runs
         * performFiltering off the main thread and publishResults on it.
         */
        public class CommissionFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();
                // A null or empty query returns the adapter's own list unchanged.
                if(charSequence != null && charSequence.length()>0) {
                    ArrayList<Commission> filters = new ArrayList<Commission>();
                    for(int i = 0; i < items.size(); i++) {
                        Commission d = items.get(i);
                        // The query and the name are both lower-cased, so "ST" matches an operator
                        // named "Star".
                        if(d.operatorName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filters.add(d);
                        }
                    }
                    results.count=filters.size();
                    results.values=filters;
                } else {
                    results.values=items;
                    results.count=items.size();
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Results are shown by replacing the list's adapter. The new adapter holds only
                // the matched rows, so filtering through it later searches that narrower list.
                ArrayList<Commission> filteredItems = (ArrayList<Commission>) filterResults.values;
                CommissionAdapter commissionAdapter = new CommissionAdapter(MyCommission.this, R.layout.list_item_commission, filteredItems);
                listView.setAdapter(commissionAdapter);
            }
        }
    }

    /**
     * One operator's rate. commissionSurcharge is the normalised number text; surchargeFlag and
     * flatFlag hold the raw "type" and "is_flat_percent" values that getView compares.
     */
    public class Commission {

        public String operatorName, serviceType, commissionSurcharge, surchargeFlag, flatFlag, operatorId, operatorImage;

        public Commission(String operatorName, String serviceType, String commissionSurcharge, String surchargeFlag, String flatFlag, String operatorId, String operatorImage) {
            this.operatorName = operatorName;
            this.serviceType = serviceType;
            this.commissionSurcharge = commissionSurcharge;
            this.surchargeFlag = surchargeFlag;
            this.flatFlag = flatFlag;
            this.operatorId = operatorId;
            this.operatorImage = operatorImage;
        }

        @Override
        public String toString() {
            // The labels use the JSON-style field names, not the Java ones, so log output can be
            // read against the server rows.
            return "Commission{" +
                    "OperatorName='" + operatorName + '\'' +
                    ", ServiceType='" + serviceType + '\'' +
                    ", CommissionSurcharge='" + commissionSurcharge + '\'' +
                    ", IsSurcharge='" + surchargeFlag + '\'' +
                    ", IsFlat='" + flatFlag + '\'' +
                    ", OperatorID='" + operatorId + '\'' +
                    ", operator_image='" + operatorImage + '\'' +
                    '}';
        }
    }
}
