/*
 * Lists the user's members, each built into a Member from the server's JSON, with a search box
 * that filters by name or display ID. onCreate reads at most one mode extra from the starting
 * intent, sets a matching title and requests the list. onResponse builds a MemberHistoryAdapter
 * and passes it to the search listener. The mode decides what tapping a row opens: profit report,
 * member editing, wallet top-up or transaction details, while downline mode hides the call icon
 * and ignores taps.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.Member;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.EditMember;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTransactionHistory extends AppCompatActivity implements ResponseListener2 {

    public ListView memberList;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Mode flags; onCreate sets at most one of them from the intent extras, and when all are false
     * a tap opens transaction details.
     */
    public Boolean isProfitReport = false, isEditMember = false, isWalletTopupReport = false, isMyDownlineReport = false;

    public class MemberHistoryAdapter extends ArrayAdapter<Member> {

        public Context context;
        public ArrayList<Member> members;
        public int layoutResId;
        public MemberHistoryFilter filter;

        /**
         * Case-insensitive substring match on first name, last name or display ID, so "07" keeps a
         * member whose display ID contains "07" even if neither name does. A null or empty query
         * returns the full list.
         */
        public class MemberHistoryFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Member> filteredMembers = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        Member member = members.get(i);
                        if (member.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                member.getLastName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                member.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
                ArrayList<Member> filteredMembers = (ArrayList<Member>) filterResults.values;
                // Installing a new adapter leaves this adapter's members intact, so filtering
                // again through it still searches the whole list.
                MemberHistoryAdapter memberAdapter = new MemberHistoryAdapter(MemberTransactionHistory.this, R.layout.member_list_view, filteredMembers);
                memberList.setAdapter(memberAdapter);
            }
        }

        @Override
        public Filter getFilter() {
            // Built on first use and reused for every query.
            if (filter == null) {
                filter = new MemberHistoryFilter();
            }
            return filter;
        }

        public MemberHistoryAdapter(Context context, int resource, ArrayList<Member> objects) {
            super(context, resource, objects);
            this.context = context;
            members = objects;
            layoutResId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            // A new row is inflated for each position; convertView is not reused.
            View view = inflater.inflate(layoutResId, null);

            TextView memberName = view.findViewById(R.id.tvMemberName);
            TextView displayID = view.findViewById(R.id.tvDisplayID);
            ImageView calling = view.findViewById(R.id.ivCall);

            Member member = members.get(position);
            // The display name joins first and last name with a single space.
            memberName.setText(member.getFirstName() + " " + member.getLastName());
            displayID.setText(member.getDisplayID());
            // Downline mode hides the call icon; this adapter attaches no handler to the icon.
            if(isMyDownlineReport)
                calling.setVisibility(View.GONE);

            // The screen opened for a member depends on the mode this list was started in
            view.setOnClickListener(v -> {
                Intent intent;
                // Flags are checked in this order, so the first true one wins; in downline mode
                // the tap returns before any intent is built.
                if (isProfitReport)
                    intent = new Intent(context, MemberProfitReport.class);
                else if (isEditMember)
                    intent = new Intent(context, EditMember.class);
                else if (isWalletTopupReport)
                    intent = new Intent(context, WalletTopup.class);
                else if(isMyDownlineReport)
                    return;
                else
                    intent = new Intent(context, MemberTransactionHistoryDetails.class);
                // The whole Member is passed under "Details" for the opened screen to read.
                intent.putExtra("Details", member);
                startActivity(intent);
            });
            ViewUtils.setupViews(view);
            return view;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is dismissed even on error; on error no adapter is set.
        memberList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<Member> membersList = new ArrayList<>();
            try {
                // Every key read here is required, so malformed JSON or one missing key ends the
                // loop, keeping only the rows parsed before it.
                JSONArray members = new JSONArray(response);
                for (int i = 0; i < members.length(); i++) {
                    JSONObject object = members.getJSONObject(i);
                    String customerID = object.getString("customer_id");
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String strBalance = object.getString("wallet_balance");
                    String displayID = object.getString("customer_display_id");
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(strBalance);
                    } catch (Exception e) {
                        // A non-numeric balance is stored as zero instead of dropping the member.
                        balance = BigDecimal.ZERO;
                    }
                    // The balance is kept as a string rounded half up to two places, so "5.005"
                    // becomes "5.01".
                    Member member = new Member(customerID, firstName, lastName, balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), displayID);
                    membersList.add(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty view appears whenever the parsed list has no rows, including when parsing
            // fails on the first item.
            memberList.setEmptyView(emptyView);
            MemberHistoryAdapter memberAdapter = new MemberHistoryAdapter(MemberTransactionHistory.this, R.layout.member_list_view, membersList);
            memberList.setAdapter(memberAdapter);
            // The search listener receives the adapter that holds the full list.
            searchView.setOnQueryTextListener(new MemberTransactionHistoryQueryListener(MemberTransactionHistory.this, memberAdapter));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        Intent intent = getIntent();
        // Only the first of these extras found, in this order, is read. An intent carrying
        // "isProfitReport" set to false still gets the profit report title, while every flag stays
        // false.
        if (intent.hasExtra("isProfitReport")) {
            isProfitReport = intent.getBooleanExtra("isProfitReport", false);
            getSupportActionBar().setTitle(R.string.member_profit_report);
        } else if (intent.hasExtra("isEditMember")) {
            isEditMember = intent.getBooleanExtra("isEditMember", false);
            getSupportActionBar().setTitle(R.string.select_member);
        }else if (intent.hasExtra("isWalletTopupReport")) {
            isWalletTopupReport = intent.getBooleanExtra("isWalletTopupReport", false);
            getSupportActionBar().setTitle(R.string.member_wallet_topup);
        } else if (intent.hasExtra("isMyDownlineReport")) {
            isMyDownlineReport = intent.getBooleanExtra("isMyDownlineReport", false);
            getSupportActionBar().setTitle(R.string.my_downline);
        }
        // Tapping the collapsed search view expands it.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        // The shimmer stays up until the response arrives.
        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The member list request carries no parameters; the reply arrives in onResponse because
        // this activity is passed as the listener.
        HashMap<String, String> request = new HashMap<>();
        new ApiRequest(MemberTransactionHistory.this,
                MemberTransactionHistory.this, ApiUrls.MEMBER_LIST, request,
                MemberTransactionHistory.this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
