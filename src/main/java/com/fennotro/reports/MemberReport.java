/*
 * Shows a member report: each member's name, mobile number and two-decimal wallet balance, fetched
 * from the server and narrowed by a search box. onCreate binds the views and calls loadMembers,
 * which shows a shimmer and sends the request. onResponse parses the JSON array into string maps,
 * builds a MemberAdapter and hands it to the search listener. Tapping a row places a phone call
 * once CALL_PHONE is granted. A fund transfer result returned under request code 555 shows a toast
 * and, on success, reloads the list so balances refresh.
 */
package com.fennotro.reports;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.FundTransferRequest;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ValuesListener;
import app.network.ViewUtils;

import app.activity.PermissionUtils;
import app.compat.AppGlobals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberReport extends AppCompatActivity implements ResponseListener2, ValuesListener {

    public ListView memberList;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Credit and debit flags copied into the fund transfer intent; onFlagsChanged overwrites both.
     */
    public Boolean isCredit;
    /**
     * The chained assignment also sets isCredit to false, so both flags start as false rather than
     * null.
     */
    public Boolean isDebit = isCredit = false;

    /**
     * Adapter over the parsed member maps; rows read the keys member_name, mobile_number and
     * balance that onResponse writes for every member.
     */
    public class MemberAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public ArrayList<HashMap<String, String>> members;
        public int layoutResId;
        public MemberFilter filter;
        /**
         * Trimmed mobile number of the row tapped last, stored before the permission check.
         */
        public String callNumber;

        public MemberAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);
            this.context = context;
            members = objects;
            layoutResId = resource;
        }

        /**
         * Case-insensitive substring search on member_name only, so the query "AN" keeps any
         * member whose name contains "an" anywhere. A null or empty query returns this adapter's
         * full list.
         */
        public class MemberFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<HashMap<String, String>> filteredMembers = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        HashMap<String, String> member = members.get(i);
                        // onResponse puts a member_name into every map, so this get does not
                        // return null for rows built there.
                        if (member.get("member_name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredMembers.add(member);
                        }
                    }
                    results.count = filteredMembers.size();
                    results.values = filteredMembers;
                } else {
                    results.values = members;
                    results.count = members.size();
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The filtered rows get a fresh adapter; the full list stays in this one
                ArrayList<HashMap<String, String>> filteredMembers = (ArrayList<HashMap<String, String>>) filterResults.values;
                // The original adapter keeps its members untouched, so filtering again through its
                // filter still searches the whole list rather than the previous result.
                MemberAdapter memberAdapter = new MemberAdapter(MemberReport.this, R.layout.member_view, filteredMembers);
                memberList.setAdapter(memberAdapter);
            }
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so every query goes through the same Filter.
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        /**
         * ACTION_CALL places the call directly instead of opening the dialer, which is why the row
         * click checks CALL_PHONE first; the number gets a "+91" prefix, so "12345" becomes
         * "tel:+9112345".
         */
        public final void dialNumber(String number) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + "+91" + number));
            startActivity(callIntent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for each position and convertView is not reused, so every call
            // builds and binds all its views again.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView memberName = view.findViewById(R.id.tvMemberName);
            TextView mobileNumber = view.findViewById(R.id.tvMobileNumber);
            TextView displayID = view.findViewById(R.id.tvDisplayID);
            TextView textViewBusinessName = view.findViewById(R.id.tvBusinessName);
            TextView textViewPackage = view.findViewById(R.id.tvPackage);
            TextView balance = view.findViewById(R.id.tvBalance);
            ImageView calling = view.findViewById(R.id.ivCall);
            Button pay = view.findViewById(R.id.btnPay);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);

            HashMap<String, String> member = members.get(position);

            memberName.setText(member.get("member_name"));
            mobileNumber.setText(member.get("mobile_number"));
            balance.setText(member.get("balance"));

            // Details and the pay button start hidden in each row, leaving name, mobile number and
            // balance visible.
            detailsLayout.setVisibility(View.GONE);
            pay.setVisibility(View.GONE);

            view.setOnClickListener(v -> {
                // The number is read back from the row's TextView, which holds the mobile_number
                // value bound above.
                callNumber = FormInputHelper.getTrimmedText(mobileNumber);
                // Without the permission, this tap only requests it under code 6479 and does not
                // dial.
                if (AppGlobals.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The permission is requested whether or not a rationale should be shown
                    if (MemberReport.this.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE))
                        PermissionUtils.requestPermissions(MemberReport.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                    else
                        PermissionUtils.requestPermissions(MemberReport.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                } else {
                    dialNumber(callNumber);
                }
            });

            pay.setOnClickListener(v -> {
                // Opens the fund transfer screen for this member; its result is handled in
                // onActivityResult under request code 555.
                Intent intent = new Intent(MemberReport.this, FundTransferRequest.class);
                // customer_id is an empty string when the server left it out, as set in
                // onResponse.
                intent.putExtra("ID", member.get("customer_id"));
                intent.putExtra("FirstName", memberName.getText().toString().trim());
                intent.putExtra("LastName", "");
                FormInputHelper.putTextExtra(balance, intent, "Balance");
                FormInputHelper.putTextExtra(displayID, intent, "DisplayID");
                // Current credit and debit flags, as last set by onFlagsChanged, or false if it
                // was never called.
                intent.putExtra("is_credit", isCredit);
                intent.putExtra("is_debit", isDebit);
                intent.putExtra("is_dmt_wallet", false);
                intent.putExtra("BusinessName", textViewBusinessName.getText().toString().trim());
                intent.putExtra("commission_type", "");
                intent.putExtra("commission", "");
                intent.putExtra("is_percent", "");
                intent.putExtra("isMemberReport", true);
                startActivityForResult(intent, 555);
            });
            ViewUtils.setupViews(view, pay);
            return view;
        }
    }

    @Override
    public void onFlagsChanged(Boolean isCredit, Boolean isDebit, Boolean isMobileRecharge, Boolean isElectricityBillPayment,
                               Boolean isWaterBillPayment, Boolean isGasBillPayment) {
        // Only the credit and debit flags are kept; the recharge and bill payment flags are
        // ignored, and the list is reloaded.
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        loadMembers();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is dismissed on error too, but on error the list keeps whatever adapter it
        // already had.
        memberList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<HashMap<String, String>> membersList = new ArrayList<>();
            try {
                // Malformed JSON or a missing required key (first_name, last_name, mobile or
                // wallet_balance) ends the loop. Rows parsed before that point are still shown
                // because the adapter is built after the catch.
                JSONArray members = new JSONArray(response);
                for (int i = 0; i < members.length(); i++) {
                    JSONObject object = members.getJSONObject(i);
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String mobileNumber = object.getString("mobile");
                    String strBalance = object.getString("wallet_balance");
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(strBalance);
                    } catch (Exception e) {
                        // A balance that is not a number becomes zero instead of dropping the row.
                        balance = BigDecimal.ZERO;
                    }

                    // Optional fields default to an empty string when the key is absent.
                    String customerDisplayId = "";
                    if (object.has("customer_display_id")) {
                        customerDisplayId = object.getString("customer_display_id");
                    }

                    String businessName = "";
                    if (object.has("business_name")) {
                        businessName = object.getString("business_name");
                    }

                    String packageName = "";
                    if (object.has("package_name")) {
                        packageName = object.getString("package_name");
                    }

                    String customer_id = "";
                    if (object.has("customer_id")) {
                        customer_id = object.getString("customer_id");
                    }
                    HashMap<String, String> item = new HashMap<>();
                    // Names are joined with one space, so an empty last_name leaves a trailing
                    // space.
                    item.put("member_name", firstName + " " + lastName);
                    item.put("mobile_number", mobileNumber);
                    // Rounded half up to two places and printed without an exponent: "12.345"
                    // becomes "12.35", "1E+3" becomes "1000.00", and an unparsable value becomes
                    // "0.00".
                    item.put("balance", balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    item.put("customer_display_id", customerDisplayId);
                    item.put("business_name", businessName);
                    item.put("package_name", packageName);
                    item.put("customer_id", customer_id);
                    membersList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MemberAdapter memberAdapter = new MemberAdapter(MemberReport.this, R.layout.member_view, membersList);
            memberList.setAdapter(memberAdapter);
            memberList.setEmptyView(emptyView);
            // The query listener is given this adapter, the one holding the full list.
            searchView.setOnQueryTextListener(new MemberReportQueryListener(MemberReport.this, memberAdapter));
        }
    }

    public final void loadMembers() {
        // The list stays hidden behind the shimmer until onResponse swaps them back.
        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> request = new HashMap<>();
        new ApiRequest(MemberReport.this, MemberReport.this, ApiUrls.MEMBER_REPORT, request,
                MemberReport.this, false).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the fund transfer started from a member row
        if (requestCode == 555) {
            // A cancelled transfer, or a result without data, shows nothing.
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");
                // The returned "Response" extra is compared with three RequestTypes names; any
                // other value shows nothing.
                if (response.equals(RequestTypes.TRANSFER_SUCCESS.toString())) {
                    AppUtils.showToast(MemberReport.this, MessageType.SUCCESS, getResources().getString(R.string.fund_transfer_successful));
                    // Reloads after a successful transfer so the row balances reflect it.
                    loadMembers();
                } else if (response.equals(RequestTypes.INSUFFICIENT_BALANCE.toString())) {
                    AppUtils.showToast(MemberReport.this, MessageType.WARNING, getResources().getString(R.string.insufficient_balance));
                } else if (response.equals(RequestTypes.TRANSFER_FAILED.toString())) {
                    AppUtils.showToast(MemberReport.this, MessageType.ERROR, getResources().getString(R.string.failed_to_transfer_fund));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);

        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views are bound before loadMembers, which changes the visibility of the list and the
        // shimmer.
        memberList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Tapping the collapsed search view expands it for typing.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());
        loadMembers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
