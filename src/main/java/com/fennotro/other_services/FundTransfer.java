/*
 * Lists the downline members that the current user can move funds to or from. The list comes from
 * one of two member-list endpoints, picked by the DMT wallet flag. onCreate reads the credit,
 * debit and DMT flags from the launching intent and calls loadMembers. onResponse turns the JSON
 * array reply into Member objects, binds them through MemberAdapter, and wires up the search box
 * and the item clicks. Typing a query runs MemberFilter, which swaps in a new adapter over the
 * matching members. An activity result with request code 555 and RESULT_OK shows the transfer
 * outcome and reloads the list on success.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.edigital_pe.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;

public class FundTransfer extends AppCompatActivity implements ResponseListener2 {

    public ListView memberListView;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    /**
     * Copied from the launching intent in onCreate, and all three stay false unless the intent
     * carries every one of the three extras. Of these methods, only loadMembers reads a flag:
     * isDmtWallet picks the endpoint.
     */
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;

    /**
     * Holds one row of the member list, with every field kept as a string. Balance is already
     * formatted to two decimals by onResponse. Because the class is Serializable, instances can be
     * put into an Intent or Bundle as extras.
     */
    public static class Member implements Serializable {
        private String ID, FirstName, LastName, Balance, DisplayID, BusinessName, mobile;
        String commission_type, commission, is_percent;

        /**
         * The argument order matters because every parameter is a String: commission type,
         * commission and is_percent come before mobile, and onResponse passes them in that order.
         */
        public Member(String id, String firstName, String lastName, String balance, String displayID, String businessName,String commission_type, String commission, String is_percent,String mobile) {
            ID = id;
            FirstName = firstName;
            LastName = lastName;
            Balance = balance;
            DisplayID = displayID;
            BusinessName = businessName;
            this.commission_type = commission_type;
            this.commission = commission;
            this.is_percent = is_percent;
            this.mobile = mobile;
        }

        public String getID() { return ID; }

        public String getFirstName() { return FirstName; }

        public String getLastName() {
            return LastName;
        }

        public String getBalance() {
            return Balance;
        }

        public String getDisplayID() {
            return DisplayID;
        }

        public String getBusinessName() {
            return BusinessName;
        }

        public void setID(String id) {
            ID = id;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public void setDisplayID(String displayID) {
            DisplayID = displayID;
        }

        public void setBusinessName(String businessName) {
            BusinessName = businessName;
        }

        public String getCommission_type() {
            return commission_type;
        }

        public String getCommission() {
            return commission;
        }

        public String getIs_percent() {
            return is_percent;
        }

        public String getMobile() {
            return mobile;
        }

        public void setCommission_type(String commission_type) {
            this.commission_type = commission_type;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public void setIs_percent(String is_percent) {
            this.is_percent = is_percent;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * The request has no parameters, and the reply arrives in onMemberListResponse. The list is
     * hidden behind the shimmer until any reply swaps them back.
     */
    public final void loadMembers() {
        HashMap<String, String> params = new HashMap<>();

        String url;
        // isDmtWallet is only set in onCreate, so the first load and every reload after a transfer
        // hit the same endpoint.
        if (isDmtWallet) {
            url = ApiUrls.DMT_MEMBER_LIST; // DMT Member
        } else {
            url = ApiUrls.MEMBER_LIST; // Member
        }

        memberListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The activity is passed as both the context and the listener, so the reply comes back to
        // onResponse on this same instance.
        ApiRequest apiRequest = new ApiRequest(FundTransfer.this, FundTransfer.this, url, params, (ResponseListener2) FundTransfer.this, false);
        apiRequest.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results with request code 555 and RESULT_OK are handled. A cancelled or otherwise
        // coded result is ignored without any message.
        if (requestCode == 555 && resultCode == RESULT_OK){
            if (intent != null) {
                // The extra carries the raw server reply that FundTransferRequest.onResponse
                // stored. It is compared with the string forms of three RequestTypes values, and a
                // reply that matches none of them shows no toast.
                String responseCode = intent.getStringExtra("Response");
                if (responseCode.equals(RequestTypes.SUCCESS.toString())) {
                    AppUtils.showToast(FundTransfer.this, MessageType.SUCCESS, getResources().getString(R.string.fund_transfer_successful));
                    // The reload fetches balances again, so the row of the member who was just
                    // funded shows the new balance. The failure branches keep the current list.
                    loadMembers();
                } else if (responseCode.equals(RequestTypes.INSUFFICIENT_BALANCE.toString())) {
                    AppUtils.showToast(FundTransfer.this, MessageType.WARNING, getResources().getString(R.string.insufficient_balance));
                } else if (responseCode.equals(RequestTypes.FAILED.toString())) {
                    AppUtils.showToast(FundTransfer.this, MessageType.ERROR, getResources().getString(R.string.failed_to_transfer_fund));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberListView = findViewById(R.id.lvMemberList);
        searchView = findViewById(R.id.txtSearch);

        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView =  findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // If any one of the three extras is missing, none is read: all flags keep their default
        // false and the plain member endpoint is used.
        if (intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet")) {
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// Prevent keyboard to expand automatically

        // Expands the search field when the view itself is clicked, not only when its icon is.
        SearchView.OnClickListener searchOnClick= new SearchView.OnClickListener(){
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        };
        searchView.setOnClickListener(searchOnClick);

        // Must run after the views are looked up, because loadMembers toggles the visibility of
        // the list and the shimmer.
        loadMembers();
        searchView.setOnClickListener(searchOnClick);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is swapped back for the list on every reply, including errors. An error
        // reply changes nothing else, so any adapter from an earlier load stays in place.
        memberListView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<Member> arr = new ArrayList<>();
            try {
                // The reply must be a JSON array of member objects. customer_id, first_name,
                // last_name, customer_display_id and one of the two balance keys are required. If
                // one is missing, a JSONException is thrown, the whole batch is dropped, and the
                // previous adapter stays bound.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("customer_id");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String balance = "";
                    // money_transfer_wallet_balance takes precedence when present; otherwise
                    // wallet_balance is required.
                    if (jsonObject.has("money_transfer_wallet_balance")) {
                        balance = jsonObject.getString("money_transfer_wallet_balance");
                    } else {
                        balance = jsonObject.getString("wallet_balance");
                    }
                    String displayID = jsonObject.getString("customer_display_id");
                    String businessName = "";
                    if (jsonObject.has("business_name")) {
                        businessName = jsonObject.getString("business_name");
                    }

                    BigDecimal balanceInDecimal;
                    // A balance that is not a number, for example "n/a", becomes zero instead of
                    // failing the row.
                    try {
                        balanceInDecimal = new BigDecimal(balance);
                    } catch (Exception e) {
                        balanceInDecimal = BigDecimal.ZERO;
                    }

                    // Optional keys default to an empty string. FundTransferRequest treats an
                    // empty commission type as no commission.
                    String commissionType = "";
                    if (jsonObject.has("commission_type")) {
                        commissionType = jsonObject.getString("commission_type");
                    }

                    String commission = "";
                    if (jsonObject.has("commission")) {
                        commission = jsonObject.getString("commission");
                    }

                    String is_percent = "";
                    if (jsonObject.has("is_percent")) {
                        is_percent = jsonObject.getString("is_percent");
                    }

                    String mobile = "";
                    if (jsonObject.has("mobile")) {
                        mobile = jsonObject.getString("mobile");
                    }

                    // Rounds to two places, half up: "1234.5" becomes "1234.50", "10.005" becomes
                    // "10.01", and a non-numeric balance shows "0.00".
                    String balanceInString = balanceInDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString();

                    Member aMember = new Member(id, firstName, lastName, balanceInString, displayID, businessName, commissionType,
                            commission, is_percent, mobile);
                    arr.add(aMember);
                }

                MemberAdapter adapter = new MemberAdapter(FundTransfer.this, R.layout.list_item_fund_transfer, arr);
                memberListView.setAdapter(adapter);

                // Both listeners are attached again on every successful load, so the search always
                // starts from the newly built adapter.
                searchView.setOnQueryTextListener(new FundTransferSearchListener(FundTransfer.this, adapter));
                memberListView.setOnItemClickListener(new FundTransferItemClickListener(FundTransfer.this));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only set after a non-error reply, and even after a parse failure. With an empty
            // array the empty view replaces the list.
            memberListView.setEmptyView(emptyView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, so this screen closes instead of starting a
        // parent activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders Member rows from the given list and supplies a case-insensitive search filter over
     * that same list.
     */
    public class MemberAdapter extends ArrayAdapter<Member> {
        public Context context;
        public ArrayList<Member> members;
        public int itemLayout;
        public MemberFilter memberFilter;

        public MemberAdapter(Context context, int itemLayout, ArrayList<Member> members) {
            super(context, itemLayout, members);
            this.context = context;
            this.itemLayout = itemLayout;
            this.members = members;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, and convertView is overwritten, so rows are
            // never recycled.
            convertView = LayoutInflater.from(context).inflate(itemLayout, null);

            TextView id = convertView.findViewById(R.id.txtID);
            TextView name = convertView.findViewById(R.id.txtName);
            TextView balance = convertView.findViewById(R.id.txtBalance);
            TextView tvBalance = convertView.findViewById(R.id.tvBalance);
            TextView businessName = convertView.findViewById(R.id.txtBusinessName);
            TextView mobile = convertView.findViewById(R.id.tvMobileNumber);
            TextView btnCall = convertView.findViewById(R.id.btnCall);

            // The business name, mobile number and call button are filled in but kept hidden. Only
            // the ID, name and balance show.
            businessName.setVisibility(View.GONE);
            tvBalance.setText( getResources().getString(R.string.balance) + ":");

            Member aMember = members.get(position);
            id.setText(aMember.getDisplayID());
            name.setText(aMember.getFirstName() + " " + aMember.getLastName());
            // The rupee sign is prefixed to a balance that onResponse has already rounded to two
            // decimals.
            balance.setText("₹ " + aMember.getBalance());
            businessName.setText(aMember.getBusinessName());
            mobile.setText(aMember.getMobile());

            mobile.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);

            return convertView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Created once, on first use, and reused for later queries.
            if (memberFilter == null) {
                memberFilter = new MemberFilter();
            }
            return memberFilter;
        }

        public class MemberFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Member> tempList = new ArrayList<Member>();
                    for (int i = 0; i < members.size(); i++) {
                        Member m = members.get(i);
                        if (m.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || m.getLastName().toLowerCase().contains(constraint.toString().toLowerCase())
                                || m.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(m);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    // A null or empty query returns this adapter's full list itself, not a copy.
                    results.values = members;
                    results.count = members.size();
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Rather than changing this adapter's data, it installs a new MemberAdapter over
                // the result list. This adapter's members therefore remain the full list, and a
                // later filter run through it searches everyone again.
                ArrayList<Member> tempList = (ArrayList<Member>) results.values;
                MemberAdapter adapter = new MemberAdapter(FundTransfer.this, R.layout.list_item_fund_transfer, tempList);
                memberListView.setAdapter(adapter);
            }
        }
    }
}
