/*
 * Lists the beneficiaries of the remitter whose name, mobile number and limit arrive as intent
 * extras, and lets the user pick, delete, verify or add one. loadBeneficiaries sends the displayed
 * mobile number to the server, and onResponse rebuilds the beneficiaries list and a fresh
 * BeneficiaryAdapter from the reply. Each row's buttons open the transfer or verify screen, or
 * confirm and send a delete request; the adapter handles that reply itself and follows it with a
 * reload. Adding and verifying both return through request code 1111, and a RESULT_OK result
 * reloads the list. The search box filters the in-memory list by name without calling the server.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import helper.TextViewHelper;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class TeldevikBeneficiaries extends AppCompatActivity implements ResponseListener2 {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, limitView;
    public RelativeLayout emptyView;

    /**
     * Full list from the last load. The search filter always works from this list, not from the
     * adapter's current contents.
     */
    public ArrayList<TeldevikBeneficiary> beneficiaries = new ArrayList<>();

    /**
     * Reads the mobile number from mobileNumberView, so it must run after onCreate has copied the
     * "mobile" extra into it. The reply goes to this activity's onResponse.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumberView.getText().toString().trim()));
        new ApiRequest(this, this, ApiUrls.TELDEVIK_BENEFICIARIES, params,this, true).execute();
    }

    /**
     * A non-static inner class, so its listeners can reach mobileNumberView, loadBeneficiaries and
     * the activity's startActivity calls. It is its own ResponseListener2 so that delete replies
     * stay out of the activity's onResponse, which expects a "data" array on success.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<TeldevikBeneficiary> implements ResponseListener2 {

        public Context context;
        public int layoutResId;
        /**
         * The list this adapter shows, either the full list or a search result; getView reads rows
         * from it by position.
         */
        public ArrayList<TeldevikBeneficiary> beneficiaries;

        // Handles the response of the delete request
        @Override
        public void onResponse(String response, boolean isError) {
            // Error replies are dropped without a message. On status "1" the whole list is fetched
            // again rather than the row being removed locally.
            if (!isError) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(context, MessageType.SUCCESS, message);
                        loadBeneficiaries();
                    } else {
                        AppUtils.showToast(context, MessageType.ERROR, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public BeneficiaryAdapter(Context context, int layoutResId, ArrayList<TeldevikBeneficiary> beneficiaries) {
            super(context, layoutResId, beneficiaries);
            this.context = context;
            this.layoutResId = layoutResId;
            this.beneficiaries = beneficiaries;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView beneficiaryNameView = view.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryIDView = view.findViewById(R.id.tvBeneficiaryID);
            TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
            TextView IFSCCodeView = view.findViewById(R.id.tvIFSCCode);
            TextView bankView = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            Button deleteButton = view.findViewById(R.id.btnDelete);
            Button verifyButton = view.findViewById(R.id.btnVerify);

            TeldevikBeneficiary teldevikBeneficiary = beneficiaries.get(position);

            beneficiaryNameView.setText(teldevikBeneficiary.getName());
            beneficiaryIDView.setText(teldevikBeneficiary.getBene_id());
            accountNumberView.setText(teldevikBeneficiary.getAccno());
            IFSCCodeView.setText(teldevikBeneficiary.getIfsc());
            bankView.setText(teldevikBeneficiary.getBankname());
            // Only "1" counts as verified; any other value keeps the verify button visible.
            if (teldevikBeneficiary.getVerified().equals("1")) {
                verifyButton.setVisibility(View.GONE);
            } else {
                verifyButton.setVisibility(View.VISIBLE);
            }

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikMoneyTransfer.class);
                    // putExtra accepts this object only because TeldevikBeneficiary is Parcelable
                    // or Serializable.
                    intent.putExtra("Beneficiary", teldevikBeneficiary);
                    FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    // Plain startActivity with no result coming back, so returning from the
                    // transfer screen leaves the list as it is.
                    startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting asks for confirmation first; nothing is sent unless the positive
                    // button is pressed.
                    String title = getResources().getString(R.string.confirmation);
                    String message = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String positive = getResources().getString(R.string.delete);
                    AbstractDialog.OnClickListener positiveMethod = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogView, int callBackId) {
                            AbstractDialog confirmDialog = (AbstractDialog) dialogView;
                            // The dialog closes before the request starts. The id sent is the text
                            // shown in this row's beneficiary id view, and the mobile number is
                            // encrypted like in loadBeneficiaries.
                            confirmDialog.dismiss();
                            HashMap<String, String> params = new HashMap<>();
                            TextViewHelper.putTextParam(beneficiaryIDView, params, "bene_id");
                            params.put("mobile_number", AppUtils.encryptAes(mobileNumberView.getText().toString().trim()));
                            // BeneficiaryAdapter.this is the response listener, so the reply
                            // reaches the adapter's onResponse rather than the activity's.
                            new ApiRequest(TeldevikBeneficiaries.this, TeldevikBeneficiaries.this, ApiUrls.TELDEVIK_DELETE_BENEFICIARY, params, BeneficiaryAdapter.this,true).execute();
                        }
                    };
                    DialogButton positiveButton = new DialogButton(positive, R.drawable.ic_baseline_delete_24, positiveMethod);
                    String negative = getResources().getString(R.string.cancel);
                    AbstractDialog.OnClickListener negativeMethod = new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogView, int callBackId) {
                            AbstractDialog confirmDialog = (AbstractDialog) dialogView;
                            // Cancel only closes the dialog.
                            confirmDialog.dismiss();

                        }
                    };
                    DialogButton negativeButton = new DialogButton(negative, R.drawable.ic_baseline_close_24, negativeMethod);
                    new ConfirmDialog(TeldevikBeneficiaries.this, title, message, false, positiveButton, negativeButton, -111, null).show();
                }
            });

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikVerifyBeneficiary.class);
                    intent.putExtra("Beneficiary", teldevikBeneficiary);
                    FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    // Shares request code 1111 with the add screen, so onActivityResult reloads
                    // after either one returns RESULT_OK.
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyButtonEffect(selectButton, deleteButton, verifyButton);

            return view;
        }
    }

    /**
     * Handles only the beneficiary-list reply, because delete replies go to the adapter. Replies
     * with isError set are ignored.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    // The list is replaced rather than appended to, so each reload shows only what
                    // the server returned. If an entry fails to parse, the exception skips the
                    // adapter update below. The view then keeps its old adapter while
                    // beneficiaries already holds the entries read so far, and a later search
                    // works from those.
                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String bene_id = jsonObject.getString("bene_id");
                        String bankid = jsonObject.getString("bankid");
                        String bankname = jsonObject.getString("bankname");
                        String name = jsonObject.getString("name");
                        String accno = jsonObject.getString("accno");
                        String ifsc = jsonObject.getString("ifsc");
                        String verified = jsonObject.getString("verified");

                        TeldevikBeneficiary teldevikBeneficiary = new TeldevikBeneficiary(bene_id, bankid,
                                bankname, name, accno, ifsc, verified);
                        beneficiaries.add(teldevikBeneficiary);
                    }
                    // A new adapter is set even if a search query is still typed, so after a
                    // reload the full list shows until the query changes.
                    BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(this, R.layout.teldevik_beneficiary_view, beneficiaries);
                    beneficiaryList.setAdapter(beneficiaryAdapter);
                    // The empty view appears when the adapter has no rows, e.g. for a remitter
                    // with no beneficiaries.
                    beneficiaryList.setEmptyView(emptyView);
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add and the verify screens use 1111. A cancelled or back-pressed return gives
        // no RESULT_OK and so causes no reload.
        if ((requestCode ==  1111) && (resultCode == RESULT_OK)) {
            loadBeneficiaries();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_beneficiaries);

        // Action Bar
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        limitView = findViewById(R.id.tvLimit);
        emptyView = findViewById(R.id.empty_view);
        // A click anywhere on the search view expands it, not only a click on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All four extras are read only when "fname" is present. A missing "lname" would show as
        // "null" after the first name, because getStringExtra returns null and string
        // concatenation renders null that way.
        if (intent.hasExtra("fname")) {
            String fname = intent.getStringExtra("fname");
            String lname = intent.getStringExtra("lname");
            String mobile = intent.getStringExtra("mobile");
            String limit = intent.getStringExtra("limit");

            senderNameView.setText(fname + " " + lname);
            mobileNumberView.setText(mobile);
            limitView.setText(limit);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikAddBeneficiary.class);
                // The add screen gets the mobile number under "MobileNumber", the key it reads in
                // its own onCreate.
                FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the default handling; filtering already happens
                // on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                BeneficiaryAdapter beneficiaryAdapter;
                // Case-insensitive substring match on the name over the full list; e.g. "an"
                // matches a name containing "AN". An empty query restores the full list.
                if (s.length() > 0) {
                    ArrayList<TeldevikBeneficiary> searchBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikBeneficiary teldevikBeneficiary = beneficiaries.get(i);
                        if (teldevikBeneficiary.getName().toLowerCase().contains(s.toLowerCase())) {
                            searchBeneficiaries.add(teldevikBeneficiary);
                        }
                    }
                    beneficiaryAdapter = new BeneficiaryAdapter(TeldevikBeneficiaries.this, R.layout.teldevik_beneficiary_view, searchBeneficiaries);
                } else {
                    beneficiaryAdapter = new BeneficiaryAdapter(TeldevikBeneficiaries.this, R.layout.teldevik_beneficiary_view, beneficiaries);
                }
                beneficiaryList.setAdapter(beneficiaryAdapter);
                beneficiaryList.setEmptyView(emptyView);
                return false;
            }
        });

        // Runs after the extras have filled mobileNumberView, which loadBeneficiaries reads.
        loadBeneficiaries();
    }

    /**
     * Up acts like back and closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
