/*
 * Lists a sender's saved money-transfer beneficiaries and lets the user search them, pick one for
 * a transfer, or add a new one. onCreate reads the sender's name, mobile and limits from the
 * launching intent, shows the limits and a usage percentage, then asks the server for the
 * recipient list. On a status "2" reply, onResponse rebuilds the recipients field and hands it to
 * showRecipients, which binds a fresh RecipientAdapter. The search box filters the recipients
 * field into a new list without changing it, and a successful return from the add screen triggers
 * another fetch.
 */
package com.fennotro.money_transfer.dmt.eko;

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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.util.OperatorUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipients extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton fabAdd;
    public TextView senderNameView, mobileNumberView, availableLimitView, utilizedLimitView, limitView, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    /**
     * Full, unfiltered list from the last fetch; search results are built from it, and onResponse
     * replaces it with a new list rather than clearing it.
     */
    public ArrayList<EkoRecipient> recipients = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvBeneficiaries);
        fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        senderNameView = (TextView) findViewById(R.id.tvSenderName);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        availableLimitView = (TextView) findViewById(R.id.tvAvailable);
        utilizedLimitView = (TextView) findViewById(R.id.tvUtilized);
        limitView = (TextView) findViewById(R.id.tvLimit);
        progressBar = (ProgressBar) findViewById(R.id.progressBarCircle);
        countView = (TextView) findViewById(R.id.tvCount);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras must be present; if any is missing, the header stays blank and the list
        // is not fetched, since fetchRecipients is called only here and after a recipient is
        // added.
        if (intent.hasExtra("mobile") && intent.hasExtra("used_limit") && intent.hasExtra("total_limit") && intent.hasExtra("available_limit") && intent.hasExtra("name")) {
            String mobile = intent.getStringExtra("mobile");
            String usedLimit = intent.getStringExtra("used_limit");
            String totalLimit = intent.getStringExtra("total_limit");
            String availableLimit = intent.getStringExtra("available_limit");
            String name = intent.getStringExtra("name");

            senderNameView.setText(name);
            mobileNumberView.setText(mobile);

            BigDecimal available, used, total;
            // Each limit falls back to zero when its extra is not a number or is null (trim then
            // throws, which the catch also covers).
            try {
                available = new BigDecimal(availableLimit.trim());
            } catch (Exception e) {
                available = BigDecimal.ZERO;
            }

            try {
                used = new BigDecimal(usedLimit.trim());
            } catch (Exception e) {
                used = BigDecimal.ZERO;
            }

            try {
                total = new BigDecimal(totalLimit.trim());
            } catch (Exception e) {
                total = BigDecimal.ZERO;
            }

            // A zero total (or an unparsable one) leaves the usage at 0%
            BigDecimal percentage = total.signum() == 0 ? BigDecimal.ZERO
                    : used.divide(total, 10, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            // Example: used 2500 and total 25000 give 0.1000000000 × 100 = 10.00…, so the bar is
            // set to 10 and the label reads "10%"; intValue drops any fraction, so 33.33% shows as
            // 33.
            progressBar.setProgress(percentage.intValue());
            countView.setText(percentage.intValue() + "%");

            OperatorUtils.setAmount(available, availableLimitView);
            OperatorUtils.setAmount(total, limitView);
            OperatorUtils.setAmount(used, utilizedLimitView);

            // Binding the still-empty list first attaches the empty view while the request is in
            // flight; the server reply later replaces the adapter.
            showRecipients(recipients);
            fetchRecipients();
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EkoRecipients.this, EkoAddRecipient.class);
                FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
                // Request code 1111 is matched in onActivityResult, which refetches the list when
                // the add screen returns RESULT_OK.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching is a case-insensitive substring test on the recipient name against the
                // full list, so "ra" keeps both "Rahul" and "Kiran"; an empty query shows the full
                // list again.
                if (s.length() > 0) {
                    ArrayList<EkoRecipient> filteredRecipients = new ArrayList<>();
                    for (int i = 0; i < recipients.size(); i++) {
                        EkoRecipient recipient = recipients.get(i);
                        if (recipient.getRecipient_name().toLowerCase().contains(s.toLowerCase()))
                            filteredRecipients.add(recipient);
                    }
                    showRecipients(filteredRecipients);
                } else
                    showRecipients(recipients);
                // Returning false leaves the SearchView's own handling of the query in place.
                return false;
            }
        });

    }

    public final void fetchRecipients() {
        HashMap<String, String> jsonParams = new HashMap<>();
        // The sender mobile is read back from the header view, trimmed and encrypted with
        // AppUtils.encryptAes before sending; the reply arrives in onResponse because this
        // activity is passed as the listener.
        jsonParams.put("mobile_number", AppUtils.encryptAes(mobileNumberView.getText().toString().trim()));

        new ApiRequest(
                EkoRecipients.this,
                EkoRecipients.this,
                ApiUrls.EKO_GET_RECIPIENTS,
                jsonParams,
                this,
                true).execute();
    }

    /**
     * Adapter over whichever list it is given, full or filtered; its own recipients field shadows
     * the activity's, so positions index the list actually on screen.
     */
    public class RecipientAdapter extends ArrayAdapter<EkoRecipient> {

        public Context context;
        public int layoutResource;
        public ArrayList<EkoRecipient> recipients;

        public RecipientAdapter(Context context, int resource, ArrayList<EkoRecipient> recipients) {
            super(context, resource, recipients);
            this.context = context;
            this.layoutResource = resource;
            this.recipients = recipients;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so the texts
            // and the click listener always match the current position.
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            TextView beneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryId = view.findViewById(R.id.tvBeneficiaryCode);
            TextView account = view.findViewById(R.id.tvAccountNumber);
            TextView ifsc = view.findViewById(R.id.tvIFSCCode);
            TextView bank = view.findViewById(R.id.tvBank);
            Button select = view.findViewById(R.id.btnSelect);
            TextView beneficiaryMobile = view.findViewById(R.id.tvBeneficiaryMobile);

            final EkoRecipient recipient = recipients.get(position);
            beneficiaryName.setText(recipient.getRecipient_name());
            beneficiaryId.setText(recipient.getRecipient_id());
            account.setText(recipient.getAccount());
            ifsc.setText(recipient.getIfsc());
            bank.setText(recipient.getBank());
            beneficiaryMobile.setText(recipient.getRecipient_mobile());

            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EkoRecipients.this, EkoMoneyTransfer.class);
                    // The chosen recipient goes to the transfer screen as the "Beneficiary" extra,
                    // along with the sender mobile under "MobileNumber".
                    intent.putExtra("Beneficiary", recipients.get(position));
                    FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            ViewUtils.applyButtonStyle(select);

            return view;
        }
    }

    public final void showRecipients(ArrayList<EkoRecipient> recipients) {
        // A new adapter is built on each call instead of updating the old one; setEmptyView makes
        // the list show emptyView whenever the given list has no items.
        RecipientAdapter adapter = new RecipientAdapter(this, R.layout.eko_beneficiary_view, recipients);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the current list stays on screen.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status "2" means success: every recipient_list entry must carry all six keys, or
                // getString throws and the loop stops; the recipients field then holds only the
                // entries parsed so far, while the view keeps the old adapter.
                if (status.equals("2")) {

                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray recipient_list = data.getJSONArray("recipient_list");

                    recipients = new ArrayList<>();
                    for (int i = 0; i < recipient_list.length(); i++) {
                        JSONObject object = recipient_list.getJSONObject(i);

                        String id, bank, mobile, name, ifsc, account;
                        id = object.getString("recipient_id");
                        bank = object.getString("bank");
                        mobile = object.getString("recipient_mobile");
                        name = object.getString("recipient_name");
                        ifsc = object.getString("ifsc");
                        account = object.getString("account");

                        EkoRecipient recipient = new EkoRecipient(id, bank, mobile, name, ifsc, account);
                        recipients.add(recipient);
                    }

                    showRecipients(recipients);

                } else if (!status.equals("1") && status.equals("3")) {
                    // Reached only for status "3", which shows the message and closes the screen;
                    // status "1" and any other value leave the screen unchanged.
                    AppUtils.showToast(this, MessageType.ERROR, message);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add screen started with code 1111 triggers a refetch,
        // so a newly added recipient appears in the list.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            fetchRecipients();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
