/*
 * Shows a remitter's beneficiary list and spending limits, and lets the user search, add, select
 * or delete beneficiaries. onCreate fills the header from intent extras and computes the usage
 * percentage in updateLimits. It then calls fetchBeneficiaries, whose JSON reply onResponse
 * parses, filters by transfer mode and hands to displayBeneficiaries. The field beneficiaries is
 * the full list that search filters. Every add, delete or successful child activity reloads it
 * through fetchBeneficiaries. The inner BeneficiaryAdapter renders rows and also listens for
 * delete responses, which trigger the same reload.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dmt.ApiResultListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.OperatorUtils;

public class INSTPayBeneficiaries extends AppCompatActivity implements ApiResultListener, ResponseListener2 {

    public static final int defaultIndex = 0;
    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView senderName, mobileNumber, availableAmount, utilizedAmount, limitAmount, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;
    public ArrayList<INSTPayBeneficiary> beneficiaries = new ArrayList<>();
    public String remitterId = "";
    /**
     * The two mode flags decide which beneficiaries onResponse keeps and are forwarded to the add
     * screen.
     */
    public Boolean bankTransferEnabled = false, upiTransferEnabled = false, pendingFlag = false;

    @Override
    public void onApiResult(String RequestType, String RemitterID, String status, String name, String mobile, String total, String utilized, String limit, ArrayList<INSTPayBeneficiary> instPayBeneficiaries, String imps, String neft) {
        // Only a found remitter with status "1" replaces the list; any other request type or
        // status leaves the screen unchanged.
        if (RequestType.equals(RequestTypes.REMITTER_FOUND.toString())) {
            if (status.equals("1")) {
                this.beneficiaries = instPayBeneficiaries;
                updateLimits(limit, total, utilized);
                displayBeneficiaries(beneficiaries);
            }
        }
    }

    @Override
    public void onResponse(String str, boolean isError) {
        // When isError is true the body is never parsed and the current list stays on screen.
        if (!isError) {
            try {
                // The field is reset before parsing, so search works only on the entries that this
                // reply provides.
                beneficiaries = new ArrayList<>();
                JSONArray jSONArray = new JSONArray(str);
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    // Every key read here must be present: getString throws a JSONException on a
                    // missing key, the catch below logs it, and the list is not redisplayed.
                    String string = jSONObject.getString("id");
                    // The customer_id value is discarded, but reading it still makes the key
                    // mandatory.
                    jSONObject.getString("customer_id");
                    String beneName = jSONObject.getString("bene_name");
                    String acc = jSONObject.getString("account_number");
                    String ifsc = jSONObject.getString("ifsc");
                    String bank = jSONObject.getString("bank");
                    String mobile = jSONObject.getString("customer_mobile");
                    jSONObject.getString("sender_mobile");
                    String status = jSONObject.getString("status");

                    INSTPayBeneficiary BeneficiaryObj = new INSTPayBeneficiary(string, beneName, mobile, acc, bank, status, ifsc);
                    // Bank mode keeps only entries with a bank, UPI mode only entries without one
                    if (bankTransferEnabled) {
                        // The literal text "null" counts as no bank, the same as an empty string.
                        // If both flags are true, bank mode wins. If neither is set, every entry
                        // is kept.
                        if (!BeneficiaryObj.getBank().equals("null") && !BeneficiaryObj.getBank().equals("")) {
                            beneficiaries.add(BeneficiaryObj);
                        }
                    } else if (!upiTransferEnabled || BeneficiaryObj.getBank().equals("null") || BeneficiaryObj.getBank().equals("")) {
                        beneficiaries.add(BeneficiaryObj);
                    }
                }
                displayBeneficiaries(beneficiaries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each amount falls back to zero when it is null or not a number: trim on null throws, and so
     * does BigDecimal on bad text, and both are caught.
     */
    public final void updateLimits(String limit, String total, String utilized) {
        BigDecimal acupunctureL, bigDecimal2, bigDecimal3 = null;
        try {
            acupunctureL = new BigDecimal(limit.trim());
        } catch (Exception unused) {
            acupunctureL = BigDecimal.ZERO;
        }
        try {
            bigDecimal2 = new BigDecimal(utilized.trim());
        } catch (Exception unused2) {
            bigDecimal2 = BigDecimal.ZERO;
        }
        try {
            bigDecimal3 = new BigDecimal(total.trim());
        } catch (Exception unused3) {
            bigDecimal3 = BigDecimal.ZERO;
        }
        // Percentage of the total limit already used
        BigDecimal multiply = bigDecimal3.signum() == 0 ? BigDecimal.ZERO
                : bigDecimal2.divide(bigDecimal3, 10, RoundingMode.DOWN).multiply(new BigDecimal(100));
        // intValue truncates. For example, utilized 2500 and total 10000 give 0.25 × 100 = 25,
        // shown as "25%". A zero total shows 0% instead of dividing by zero.
        progressBar.setProgress(multiply.intValue());
        countView.setText(multiply.intValue() + "%");
        OperatorUtils.setAmountText(acupunctureL, availableAmount);
        OperatorUtils.setAmountText(bigDecimal3, limitAmount);
        OperatorUtils.setAmountText(bigDecimal2, utilizedAmount);
    }

    /**
     * A new adapter is created on every call, whether for the full list or a search result, and
     * the empty view appears whenever that list has no items.
     */
    public final void displayBeneficiaries(ArrayList<INSTPayBeneficiary> t) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(this, R.layout.inst_pay_beneficiary_view, t);
        listView.setAdapter(beneficiaryAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderName = findViewById(R.id.tvSenderName);
        mobileNumber = findViewById(R.id.tvMobileNumber);
        availableAmount = findViewById(R.id.tvAvailable);
        utilizedAmount = findViewById(R.id.tvUtilized);
        limitAmount = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping anywhere on the search view expands it, not just its icon.
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All nine extras must be present. Otherwise the header stays blank and no fetch is made,
        // but the add button and search still work on an empty list.
        if (intent.hasExtra("name")
                && intent.hasExtra("mobile")
                && intent.hasExtra("total")
                && intent.hasExtra("consumed")
                && intent.hasExtra("remaining")
                && intent.hasExtra("beneficiaryList")
                && intent.hasExtra("imps")
                && intent.hasExtra("neft")
                && intent.hasExtra("remitter_id")) {

            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            String total = intent.getStringExtra("total");
            String consumed = intent.getStringExtra("consumed");
            String remaining = intent.getStringExtra("remaining");
            beneficiaries = (ArrayList) getIntent().getSerializableExtra("beneficiaryList");
            intent.getStringExtra("imps");
            intent.getStringExtra("neft");
            remitterId = intent.getStringExtra("remitter_id");

            // The mobile number must be set before fetchBeneficiaries, which reads it back from
            // this TextView for the request.
            senderName.setText(name);
            mobileNumber.setText(mobile);
            updateLimits(remaining, total, consumed);
            fetchBeneficiaries();

            // Both mode extras must be present for either flag to change; otherwise both stay
            // false and no filtering is applied.
            if (intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankTransferEnabled = intent.getBooleanExtra("bank_mt", false);
                upiTransferEnabled = intent.getBooleanExtra("upi_mt", false);
            }
        }

        addButton.setOnClickListener(v -> {
            Intent intent1 = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
            intent1.putExtra("RemitterID", remitterId);
            FormInputHelper.putTextExtra(mobileNumber, intent1, "MobileNumber");
            intent1.putExtra("bank_mt", bankTransferEnabled);
            intent1.putExtra("upi_mt", upiTransferEnabled);
            // Request code 1111 makes onActivityResult reload the list when the add screen returns
            // RESULT_OK.
            startActivityForResult(intent1, 1111);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<INSTPayBeneficiary> searchData;
                // Matching is a case-insensitive substring test on the beneficiary name. For
                // example, "ram" matches "Ramesh". Clearing the query shows the full list again.
                if (s.length() > 0) {
                    searchData = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        INSTPayBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBene_name().toLowerCase().contains(s.toLowerCase())) {
                            searchData.add(beneficiary);
                        }
                    }
                    displayBeneficiaries(searchData);
                } else {
                    displayBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    public final void fetchBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber.getText().toString().trim()));
        new ApiRequest(this, this, ApiUrls.INSTPAY_BENEFICIARIES, params,
                this, Boolean.TRUE).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both 1111 and 1234 reload the list, but only when the child activity returns RESULT_OK.
        if ((requestCode == 1234 && resultCode == RESULT_OK) || (requestCode == 1111 && resultCode == RESULT_OK)) {
            fetchBeneficiaries();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class BeneficiaryAdapter extends ArrayAdapter<INSTPayBeneficiary> implements ResponseListener2 {
        /**
         * Exposed so that the delete listeners can reach the activity's resources and context
         * through the adapter.
         */
        public final INSTPayBeneficiaries activity = INSTPayBeneficiaries.this;
        public Context context;
        public int layoutResId;
        public ArrayList<INSTPayBeneficiary> items;
        /**
         * Holds the code of the row being deleted; ConfirmDeleteListener writes it just before
         * sending the delete request.
         */
        public String beneficiaryCode = "";

        public BeneficiaryAdapter(Context context, int resID, ArrayList<INSTPayBeneficiary> items) {
            super(context, resID, items);
            this.context = context;
            this.layoutResId = resID;
            this.items = items;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh view is inflated for each row, without reusing the recycled view, so the
            // views hidden for a UPI row never carry over to a bank row.
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            TextView beneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCode = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView ifscCode = view.findViewById(R.id.tvIFSCCode);
            TextView bank = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            Button btnDelete = view.findViewById(R.id.btnDelete);
            TextView beneMobile = view.findViewById(R.id.tvBeneficiaryMobile);
            LinearLayout bankLayout = view.findViewById(R.id.bankLayout);
            LinearLayout ifscLayout = view.findViewById(R.id.ifscLayout);
            TextView accountLabel = view.findViewById(R.id.accountNumberLabel);
            TextView upiMsg = view.findViewById(R.id.tvUPIMsg);

            INSTPayBeneficiary item = items.get(i);
            upiMsg.setVisibility(View.GONE);
            // A beneficiary without a bank is shown as UPI: the bank and IFSC rows are hidden, and
            // the account field is labeled as UPI.
            if (item.getBank().equals("null") || item.getBank().equals("")) {
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                accountLabel.setText(R.string.upi);
            }

            beneficiaryName.setText(item.getBene_name());
            beneficiaryCode.setText(item.getBeneficiary_id());
            accountNumber.setText(item.getAccount());
            ifscCode.setText(item.getIfsc());
            bank.setText(item.getBank());
            beneMobile.setText(item.getBene_mobile());

            btnSelect.setOnClickListener(v -> {
                Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayMoneyTransfer.class);
                // The whole beneficiary object is passed as an extra, with the sender's mobile
                // number read from the header.
                intent.putExtra("Beneficiary", item);
                FormInputHelper.putTextExtra(mobileNumber, intent, "MobileNumber");
                startActivity(intent);
            });

            btnDelete.setOnClickListener(new DeleteClickListener(this, beneficiaryCode));

            ViewUtils.alignButtons(btnDelete, btnSelect);
            return view;
        }

        @Override
        public void onResponse(String s, boolean isError) {
            if (!isError) {
                // Only "1" and "2" produce a message. Any other body, or an error, is ignored
                // silently. On success the list is reloaded from the server.
                if (s.equals("1")) {
                    AppUtils.showToast(context, MessageType.SUCCESS, getResources().getString(R.string.beneficiary_deleted_successfully));
                    fetchBeneficiaries();
                } else if (s.equals("2")) {
                    AppUtils.showToast(context, MessageType.ERROR, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }
}
