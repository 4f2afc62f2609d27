/*
 * Lists the user's raised disputes and opens a form to raise a new one. onCreate reads the
 * optional isDMT extra, shows a shimmer placeholder and calls loadDisputes, which posts to the
 * dispute-list endpoint. In the DMT case it also sends a dispute_type of 2, passed through
 * AppUtils.encryptAes. onResponse parses the JSON array into DisputeItem objects, formatting each
 * date and choosing a reference label, and gives them to DisputeSummaryAdapter. The floating
 * button opens Dispute with the same isDMT flag, and a RESULT_OK return reloads the list.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.edigital_pe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.PlanKind;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class DisputeSummary extends AppCompatActivity implements ResponseListener2 {

    public ListView disputeList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Stays false when the launching intent has no isDMT extra; it decides both the request filter
     * and the flag forwarded to Dispute.
     */
    public Boolean isDmt = Boolean.FALSE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);
        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();

        if(intent.hasExtra("isDMT")){
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        disputeList = findViewById(R.id.lvDisputeList);
        addButton = findViewById(R.id.fabDispute);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // Loading state until onResponse swaps these visibilities back.
        disputeList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The first load passes FALSE as the ApiRequest flag; reloads after a successful new
        // dispute pass TRUE.
        loadDisputes(Boolean.FALSE);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisputeSummary.this, Dispute.class);
                intent.putExtra("isDMT", isDmt);
                // Request code 1234 must match the check in onActivityResult, otherwise the list
                // is not refreshed after a new dispute.
                startActivityForResult(intent, 1234);
            }
        });

        ViewUtils.applyStyle(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Without isDMT the parameter map is sent empty; the flag goes to ApiRequest unchanged.
     */
    public final void loadDisputes(Boolean flag) {
        HashMap<String, String> map = new HashMap<>();
        if(isDmt)
            map.put("dispute_type", AppUtils.encryptAes("2"));
        new ApiRequest(DisputeSummary.this, DisputeSummary.this, ApiUrls.DISPUTE_LIST, map, DisputeSummary.this, flag).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from Dispute triggers a reload; cancelling leaves the current
        // list as it is.
        if(requestCode == 1234 && resultCode == RESULT_OK){
            loadDisputes(Boolean.TRUE);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Runs for errors too, so the shimmer is always removed; an error leaves the list with no
        // adapter and no empty view.
        disputeList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {

            ArrayList<DisputeItem> list = new ArrayList<>();
            // A missing key in any entry throws JSONException and stops the loop, keeping only the
            // disputes parsed before it.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String TransactionID = jsonObject.getString("dispute_id");
                    String Message = jsonObject.getString("dispute_message");
                    String Status = jsonObject.getString("status");
                    String AdminRemark = jsonObject.getString("admin_remark");
                    String date = jsonObject.getString("dispute_date");

                    // Stays empty if dispute_date does not match the server pattern, so that row
                    // shows no date instead of the whole parse failing.
                    String DateTimeString = "";
                    try {
                        // Converts 24-hour server time to a day-first, 12-hour display with an
                        // AM/PM marker, so an hour of 14 appears as 02 followed by PM.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date d = simpleDateFormat.parse(date);
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        DateTimeString = simpleDateFormat1.format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    String Reference;
                    // Prefers the number field; entries without it fall back to the transaction
                    // id, so a txn_id of 98765 shows as Tx. ID 98765.
                    if (jsonObject.has("number")) {
                        Reference = jsonObject.getString("number");
                    } else {
                        String txn_id = jsonObject.getString("txn_id");
                        Reference = "Tx. ID " + txn_id;
                    }
                    list.add(new DisputeItem(TransactionID, Reference, Message, Status, AdminRemark, DateTimeString));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Created even after a parse error, so whatever was parsed is shown, or the empty view
            // if nothing was.
            DisputeSummaryAdapter adapter = new DisputeSummaryAdapter(DisputeSummary.this, R.layout.list_item_dispute, list);
            disputeList.setAdapter(adapter);
            disputeList.setEmptyView(emptyView);
        }
    }

    /**
     * Holds one dispute's display strings, with the reference already resolved and the date
     * already formatted.
     */
    public class DisputeItem {

        public String reference, message, status, adminRemark, date;

        public DisputeItem(String TransactionID, String Reference, String Message, String Status, String AdminRemark, String Date) {
            reference = Reference;
            message = Message;
            status = Status;
            adminRemark = AdminRemark;
            date = Date;
        }
    }

    /**
     * Binds each DisputeItem to a list_item_dispute row and colours the status by its value.
     */
    public class DisputeSummaryAdapter extends ArrayAdapter<DisputeItem> {

        public Context context;
        public int layoutView;
        public ArrayList<DisputeItem> data;

        public DisputeSummaryAdapter(@NonNull Context context, int layoutView, @NonNull ArrayList<DisputeItem> data) {
            super(context, layoutView, data);
            this.context = context;
            this.layoutView = layoutView;
            this.data = data;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call instead of reusing convertView.
            convertView = inflater.inflate(layoutView, null);

            TextView txtTransactionID = convertView.findViewById(R.id.tvTransactionID);
            TextView txtStatus = convertView.findViewById(R.id.tvStatus);
            TextView txtDate = convertView.findViewById(R.id.tvDate);
            TextView txtMessage = convertView.findViewById(R.id.tvMessage);
            TextView txtAdminRemark = convertView.findViewById(R.id.tvAdminRemark);

            DisputeItem item = data.get(position);
            final String TransactionID = item.reference;
            final String Status = item.status;
            final String Message = item.message;
            final String Date = item.date;
            final String Remark = item.adminRemark;

            // The resolved reference, either the number or the Tx. ID label, fills the transaction
            // id view.
            txtTransactionID.setText(TransactionID);
            txtDate.setText(Date);
            txtMessage.setText(Message);
            // The remark is prefixed with the localised admin_remark label and a colon.
            txtAdminRemark.setText(getResources().getString(R.string.admin_remark) + ": " + Remark);
            // Status is matched case-insensitively against the string forms of three PlanKind
            // constants: the first shows a green processed label, the second a yellow processing
            // label and the third a yellow pending label. Any other status leaves the status
            // view's text and colour as the layout defines them.
            if (Status.equalsIgnoreCase(PlanKind.KIND_ONE.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.green));
                txtStatus.setText(R.string.processed);
            } else if (Status.equalsIgnoreCase(PlanKind.KIND_TWO.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.yellow));
                txtStatus.setText(R.string.processing);
            } else if (Status.equalsIgnoreCase(PlanKind.KIND_THREE.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.yellow));
                txtStatus.setText(R.string.pending);
            }
            return convertView;
        }
    }
}
