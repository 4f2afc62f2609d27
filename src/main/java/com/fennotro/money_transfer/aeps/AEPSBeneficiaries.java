/*
 * Lists the current user's AEPS beneficiaries, filters them by name as the user types, and opens
 * transfer, add or edit screens from them. loadBeneficiaries posts the user's encrypted mobile
 * number, and onResponse parses the JSON array it gets back into beneficiaries and shows them
 * through a new BeneficiaryAdapter. The search listener builds an adapter over a filtered copy of
 * that list, so it works from whatever was loaded last. A screen started with request code 1111
 * triggers a reload when it returns RESULT_OK, and a successful delete reply to the adapter also
 * reloads.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import androidx.core.content.ContextCompat;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * The activity listens for list replies, while the inner adapter listens for delete replies, so
 * the two reply formats never reach the same handler.
 */
public class AEPSBeneficiaries extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addFab;
    public RelativeLayout emptyView;
    public ArrayList<AEPSBeneficiary> beneficiaries = new ArrayList<>();
    public Boolean pending = false;

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            // The list is replaced rather than cleared because the adapter on screen still holds
            // the old one; if parsing fails part-way, the entries read before the failure are
            // kept.
            beneficiaries = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String beneficiary_name = jsonObject.getString("name");
                    String ifsc_code = jsonObject.getString("ifsc");
                    String account_number = jsonObject.getString("account");
                    String beneficiary_id = jsonObject.getString("recipient_id");
                    String status = jsonObject.getString("status");
                    String bankCode = jsonObject.getString("bank_code");
                    // The full JSON object is stored as a string alongside the parsed fields.
                    String beneficiaryData = jsonObject.toString();

                    AEPSBeneficiary beneficiary = new AEPSBeneficiary(beneficiary_id, beneficiary_name, account_number, ifsc_code, beneficiaryData, bankCode, status);

                    beneficiaries.add(beneficiary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<AEPSBeneficiary> items = beneficiaries;
            BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, R.layout.aeps_beneficiary_view, items);
            beneficiaryList.setAdapter(adapter);
            // The empty view appears whenever the parsed list has no entries, including when the
            // reply was not a JSON array.
            beneficiaryList.setEmptyView(emptyView);
        }
    }

    /**
     * Inflates a new row for each position, ignoring convertView, and also serves as the listener
     * for the delete requests sent from its rows.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<AEPSBeneficiary> implements ResponseListener2 {

        public ArrayList<AEPSBeneficiary> items;
        public int layoutResId;
        public Context context;

        public BeneficiaryAdapter(Context context, int layoutResourceId, ArrayList<AEPSBeneficiary> arrayList) {
            super(context, layoutResourceId, arrayList);
            layoutResId = layoutResourceId;
            items = arrayList;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;
            inflater = LayoutInflater.from(context);
            View row = inflater.inflate(layoutResId, null);

            TextView beneficiaryName = row.findViewById(R.id.tvBeneficiaryName);
            TextView bankName = row.findViewById(R.id.tvBank);
            TextView accountNumber = row.findViewById(R.id.tvAccountNumber);
            TextView ifscCode = row.findViewById(R.id.tvIFSCCode);
            Button makePayment = row.findViewById(R.id.btnTransfer);
            ImageView editBeneficiary = row.findViewById(R.id.btnEdit);
            ImageView deleteBeneficiary = row.findViewById(R.id.btnDelete);
            LinearLayout bankLayout = row.findViewById(R.id.bankLayout);

            TextView textView = row.findViewById(R.id.tvContactSupport);
            textView.setVisibility(View.GONE);

            // Edit, delete and the bank row are hidden on every row; only the contact-support text
            // is shown again, for pending beneficiaries.
            editBeneficiary.setVisibility(View.GONE);
            deleteBeneficiary.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);

            AEPSBeneficiary beneficiary = items.get(position);

            beneficiaryName.setText(beneficiary.getBeneficiary_name());
            bankName.setText(beneficiary.getBank_name());
            accountNumber.setText(beneficiary.getAccount_number());
            ifscCode.setText(beneficiary.getIfsc_code());

            // Status "3" marks a beneficiary still waiting for approval
            if (beneficiary.getStatus().equals("3")) {
                makePayment.setEnabled(false);
                makePayment.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                makePayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                makePayment.setText(R.string.pending);
                textView.setVisibility(View.VISIBLE);
            } else {
                makePayment.setEnabled(true);
                makePayment.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                makePayment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_forward_24, 0, 0, 0);
                makePayment.setText(R.string.transfer);
            }

            // Each listener captures this row's beneficiary, so a click acts on the entry shown
            // even when the list is filtered.
            makePayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            editBeneficiary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("isUpdate", true);
                    // onActivityResult checks for request code 1111 to reload after a successful
                    // edit.
                    startActivityForResult(intent, 1111);
                }
            });

            deleteBeneficiary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(R.string.confirmation);
                    String content = getResources().getString(R.string.are_you_sure_you_want_to_delete);

                    AbstractDialog.OnClickListener firstButtonAction = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogView, int which) {
                            ((AbstractDialog) dialogView).dismiss();

                            String url = ApiUrls.deleteAepsBeneficiary;
                            HashMap<String, String> params = new HashMap<>();
                            // Sent only after the user confirms, with the beneficiary ID
                            // encrypted; the reply goes to this adapter's onResponse, not the
                            // activity's.
                            params.put("id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));
                            new ApiRequest(context, AEPSBeneficiaries.this, url, params, BeneficiaryAdapter.this, Boolean.TRUE).execute();
                        }
                    };
                    DialogButton firstButton = new DialogButton(getResources().getString(R.string.delete), R.drawable.ic_baseline_delete_24, firstButtonAction);

                    AbstractDialog.OnClickListener secondButtonAction = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogView, int which) {
                            ((AbstractDialog) dialogView).dismiss();
                        }
                    };
                    DialogButton secondButton = new DialogButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, secondButtonAction);
                    ConfirmDialog confirmDialog = new ConfirmDialog(AEPSBeneficiaries.this, title, content, false, firstButton, secondButton, -111, null);
                    confirmDialog.show();
                }
            });

            ViewUtils.applyClickEffect(makePayment, editBeneficiary, deleteBeneficiary);

            return row;
        }

        @Override
        public void onResponse(String result, boolean isError) {
            if (!isError) {
                // The delete endpoint answers "1" or "2"; success reloads the whole list from the
                // server, while any other reply or an error shows nothing.
                if (result.equals("1")) {
                    AppUtils.showToast(context, MessageType.SUCCESS, getResources().getString(R.string.beneficiary_deleted_successfully));
                    loadBeneficiaries();
                } else if (result.equals("2")) {
                    AppUtils.showToast(context, MessageType.FAILURE, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }

    /**
     * The activity is the listener here, so the reply replaces beneficiaries and the adapter on
     * screen through onResponse.
     */
    public final void loadBeneficiaries() {
        String url = ApiUrls.aepsBeneficiaries;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(AppUtils.currentUser.getMobile()));
        new ApiRequest(this, this, url, params, this, Boolean.TRUE).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add button and the row edit button both use 1111, so a successful return from either
        // screen reloads the list.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_beneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addFab = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field when it is clicked anywhere, not only on its icon.
                searchView.onActionViewExpanded();
            }
        });

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AEPSBeneficiaries.this, EkoAEPSAddBeneficiary.class);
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
                // Matching is a case-insensitive substring test on the name, e.g. "ab" matches
                // "Abc Traders" and "Crab Co"; an empty query shows the full list.
                BeneficiaryAdapter adapter = null;
                if (newText.length() > 0) {
                    // A new list is built on each change, so beneficiaries itself is never
                    // narrowed and clearing the text brings back every entry.
                    ArrayList<AEPSBeneficiary> items = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        AEPSBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBeneficiary_name().toLowerCase().contains(newText.toLowerCase())) {
                            items.add(beneficiary);
                        }
                    }
                    adapter = new BeneficiaryAdapter(AEPSBeneficiaries.this, R.layout.aeps_beneficiary_view, items);
                } else {
                    adapter = new BeneficiaryAdapter(AEPSBeneficiaries.this, R.layout.aeps_beneficiary_view, beneficiaries);
                }
                beneficiaryList.setAdapter(adapter);
                beneficiaryList.setEmptyView(emptyView);
                // Returning false leaves the default handling to the SearchView.
                return false;
            }
        });
        // Called last, after beneficiaryList and emptyView are bound, since onResponse writes to
        // both.
        loadBeneficiaries();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
