/*
 * Shows a sender's transfer-limit summary taken from the launching intent, fetches that sender's
 * beneficiary list from the server, and lets the user filter, pay or delete beneficiaries.
 * onCreate reads the extras, draws the usage bar and then requests the list. onResponse replaces
 * the shared `beneficiaries` field and rebuilds the adapter, and the search box filters that
 * in-memory list. Adding a beneficiary uses request code 1111, and a successful result triggers a
 * reload. Deleting goes through a confirmation dialog whose request is answered by the adapter's
 * own onResponse, which also reloads on success.
 */
package com.fennotro.money_transfer.dmt.netlink;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.OperatorUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class NetlinkBeneficiaries extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView senderName, mobileNumber, available, utilized, limit, count;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;
    public String senderId;
    /**
     * Full list from the last successful load; the search filter always reads from this field,
     * never from the adapter.
     */
    public ArrayList<NetlinkBeneficiary> beneficiaries = new ArrayList<>();

    public final static int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_beneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderName = findViewById(R.id.tvSenderName);
        mobileNumber = findViewById(R.id.tvMobileNumber);
        available = findViewById(R.id.tvAvailable);
        utilized = findViewById(R.id.tvUtilized);
        limit = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        count = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras are required. If any is absent, no limits are shown, no list is
        // requested, and senderId stays null for the add-beneficiary intent.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("sender_id") && intent.hasExtra("remaining_limit") && intent.hasExtra("consumed")) {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            senderId = intent.getStringExtra("sender_id");
            String remainingLimit = intent.getStringExtra("remaining_limit");
            String consumed = intent.getStringExtra("consumed");

            senderName.setText(name);
            mobileNumber.setText(mobile);

            BigDecimal remaining;
            // A null or malformed value makes `trim()` or the BigDecimal constructor throw, and
            // the catch turns it into zero instead of crashing the screen.
            try {
                remaining = new BigDecimal(remainingLimit.trim());
            }catch (Exception e) {
                remaining = BigDecimal.ZERO;
            }

            BigDecimal used;
            try {
                used = new BigDecimal(consumed.trim());
            }catch (Exception e) {
                used = BigDecimal.ZERO;
            }

            // Worked example: remaining "7500" and consumed "2500" give a total of 10000.
            // 2500/10000 at scale 4 is 0.2500, times 100 is 25.0000, so the bar and label show 25.
            // If both values are zero, the signum check avoids dividing by zero and yields 0.
            BigDecimal totalLimit = remaining.add(used);
            // Share of the total limit already used, in percent
            BigDecimal percentage = totalLimit.signum() == 0 ? BigDecimal.ZERO
                    : used.divide(totalLimit, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            // `intValue()` truncates, so 33.3300 becomes 33.
            progressBar.setProgress(percentage.intValue());
            count.setText(percentage.intValue() + "%");

            OperatorUtils.showAmount(remaining, available);
            OperatorUtils.showAmount(totalLimit, limit);
            OperatorUtils.showAmount(used, utilized);

            // Binds the still-empty list first so the empty view is attached while the request is
            // pending.
            showBeneficiaries(beneficiaries);
            // Must run after the mobile TextView is filled, because loadBeneficiaries reads the
            // number from that view.
            loadBeneficiaries();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkAddBeneficiary.class);
                FormInputHelper.putTextExtra(mobileNumber, intent, "MobileNumber");
                intent.putExtra("SenderID", senderId);
                // 1111 is matched in onActivityResult to reload the list after a beneficiary is
                // added.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<NetlinkBeneficiary> nbs;
                // Case-insensitive substring match on the name against the full list; for example,
                // "ra" keeps both "Ravi" and "Kiran". An empty query shows the full list again.
                if (newText.length() > 0) {
                    nbs = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        NetlinkBeneficiary nb = beneficiaries.get(i);
                        if (nb.getName().toLowerCase().contains(newText.toLowerCase()))
                            nbs.add(nb);
                    }
                } else {
                    nbs = beneficiaries;
                }
                showBeneficiaries(nbs);

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        // The list is requested by the displayed mobile number only, encrypted via
        // AppUtils.encryptAes; senderId is not sent.
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber.getText().toString().trim()));
        new ApiRequest(NetlinkBeneficiaries.this, this, ApiUrls.NETLINK_BENEFICIARIES, params, NetlinkBeneficiaries.this, true).execute();
    }

    /**
     * Builds a new adapter on every call rather than updating the old one. The parameter shadows
     * the field, so the adapter may hold a filtered subset.
     */
    public final void showBeneficiaries(ArrayList<NetlinkBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(NetlinkBeneficiaries.this, R.layout.netlink_beneficiary_view, beneficiaries);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Status "1" is success; any other status shows the server's message. Error
                // responses (isError true) are ignored silently.
                if (status.equals("1")) {
                    JSONArray list = jsonObject.getJSONArray("list");

                    // A fresh list replaces the field, so later searches filter the new data. Any
                    // query still typed is not reapplied, so the full list is shown.
                    beneficiaries = new ArrayList<>();

                    // Each field is read with getString, which throws JSONException if a key is
                    // missing. The catch below then stops processing, and showBeneficiaries is not
                    // called.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject beneficiary = list.getJSONObject(i);

                        String beneficiaryName = beneficiary.getString("name");
                        String beneficiaryMobile = beneficiary.getString("mobile");
                        String beneficiaryBankName = beneficiary.getString("bankName");
                        String accountNo = beneficiary.getString("accountNo");
                        String ifsc = beneficiary.getString("ifsc");
                        String beneficiaryId = beneficiary.getString("beneficiaryID");
                        // This local value shadows the activity's senderId field; it is stored per
                        // beneficiary in the model.
                        String senderId = beneficiary.getString("senderID");

                        NetlinkBeneficiary nb = new NetlinkBeneficiary(beneficiaryName, beneficiaryMobile, beneficiaryBankName, accountNo, ifsc, beneficiaryId, senderId);
                        beneficiaries.add(nb);
                    }

                    showBeneficiaries(beneficiaries);
                }else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(NetlinkBeneficiaries.this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the activity via back handling before returning the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A non-static inner adapter, so rows can reach the activity's mobileNumber view and
     * loadBeneficiaries. It is also the listener for delete responses, keeping them apart from
     * list-load responses.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<NetlinkBeneficiary> implements ResponseListener2 {

        public Context context;
        public int layoutResId;
        public ArrayList<NetlinkBeneficiary> items;

        public BeneficiaryAdapter(Context context, int layoutResourceId, ArrayList<NetlinkBeneficiary> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing `view`, so the listeners bound
            // below always capture this position's beneficiary.
            View view1 = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView beneficiaryName = view1.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCode = view1.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNo = view1.findViewById(R.id.tvAccountNumber);
            TextView ifsc = view1.findViewById(R.id.tvIFSCCode);
            TextView bankName = view1.findViewById(R.id.tvBank);
            Button sendMoneyButton = view1.findViewById(R.id.btnSelect);
            TextView beneficiaryMobile = view1.findViewById(R.id.tvBeneficiaryMobile);
            Button deleteButton = view1.findViewById(R.id.btnDelete);

            // `items` is whatever list was bound, possibly the filtered one, so `position` indexes
            // the visible rows.
            NetlinkBeneficiary beneficiary = items.get(position);

            beneficiaryName.setText(beneficiary.getName());
            beneficiaryCode.setText(beneficiary.getBeneficiary_id());
            accountNo.setText(beneficiary.getAccount_no());
            ifsc.setText(beneficiary.getIfsc());
            bankName.setText(beneficiary.getBank_name());
            beneficiaryMobile.setText(beneficiary.getMobile());

            sendMoneyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkMoneyTransfer.class);
                    // The whole beneficiary object goes to the transfer screen, along with the
                    // sender's mobile number read from the header view.
                    intent.putExtra("Beneficiary", beneficiary);
                    FormInputHelper.putTextExtra(mobileNumber, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatActivity activity = NetlinkBeneficiaries.this;
                    String title = getResources().getString(R.string.confirmation);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String deleteLabel = getResources().getString(R.string.delete);

                    AbstractDialog.OnClickListener callback = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogView, int response) {
                            ((AbstractDialog) dialogView).dismiss();

                            HashMap<String, String> params = new HashMap<>();
                            // The delete request identifies the beneficiary by id and the sender
                            // by the displayed mobile number, both encrypted.
                            params.put("bene_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                            params.put("mobile_number", AppUtils.encryptAes(mobileNumber.getText().toString().trim()));

                            // BeneficiaryAdapter.this receives the reply, so the adapter's
                            // onResponse handles it rather than the activity's.
                            new ApiRequest(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, ApiUrls.NETLINK_DELETE_BENEFICIARY, params, BeneficiaryAdapter.this, true).execute();
                        }
                    };

                    DialogButton actionButton = new DialogButton(deleteLabel, R.drawable.ic_baseline_delete_24, callback);
                    String cancel = getResources().getString(R.string.cancel);
                    AbstractDialog.OnClickListener cancelCallback = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogView, int response) {
                            ((AbstractDialog) dialogView).dismiss();
                        }
                    };

                    DialogButton closeButton = new DialogButton(cancel, R.drawable.ic_baseline_close_24, cancelCallback);
                    new ConfirmDialog(activity, title, message, false, actionButton, closeButton, -111, null).show();
                }
            });

            ViewUtils.styleButtons(sendMoneyButton, deleteButton);

            return view1;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // "message" is read before the status check, so a reply lacking it throws even
                    // on success, and no toast or reload happens.
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(context, MessageType.SUCCESS, message);
                        // A successful delete reloads the whole list from the server, which
                        // rebuilds the adapter.
                        loadBeneficiaries();
                    }else {
                        AppUtils.showToast(context, MessageType.ERROR, message);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
