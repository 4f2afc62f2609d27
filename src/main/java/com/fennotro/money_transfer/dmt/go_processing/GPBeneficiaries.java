/*
 * Lists the beneficiaries saved for one sender's mobile number, shows that sender's transfer
 * limits, and lets the user add, select, enable, disable, delete or verify a beneficiary. Data
 * comes either from the launching intent (the limits plus a serialized list) or from a request
 * sent by fetchBeneficiaries. The activity's onResponse parses that reply into the beneficiaries
 * field and hands the field to showBeneficiaries. When a reply asks for an OTP, a code-entry
 * activity is started with a request code, and onActivityResult either fetches again or applies
 * the limits and list that activity returns. The inner adapter builds each row and sends the
 * per-row requests, recording in mode which kind of reply to expect, while the search box filters
 * the beneficiaries field by name without a new request.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.compat.AppGlobals;
import app.util.OperatorUtils;
import app.util.ValidationUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;

/**
 * Serves as the ResponseListener2 for fetchBeneficiaries, so replies to the list request come back
 * to this class's onResponse. Replies to requests sent from list rows go to the adapter instead.
 */
public class GPBeneficiaries extends AppCompatActivity implements ResponseListener2{

    public SearchView searchView;
    public ListView listView;

    public FloatingActionButton addButton;

    /**
     * Holds the unfiltered list from the latest fetch or result. The search filter reads from this
     * field, so it must not be replaced with a filtered list.
     */
    public ArrayList<GPBeneficiary> beneficiaries = new ArrayList<>();

    public TextView senderNameView, mobileNumberView;
    public TextView availableLimitView, utilizedLimitView, totalLimitView, countView;
    /**
     * Shows the utilized share of the total limit as a whole percent, set in updateLimits.
     */
    public ProgressBar progressBar;

    public RelativeLayout emptyView;

    /**
     * Reads five keys from the object, and any missing key throws a JSONException that the catch
     * below swallows, so no dialog appears. The dialog's bank line shows the bank code, then a
     * space, then the bank name, for example "12 Some Bank".
     */
    public final void showVerifyDialog(JSONObject responseObject) {
        try {
            String beneficiaryName = responseObject.getString("beneficiary_name");
            String beneficiaryAccountNumber = responseObject.getString("beneficiary_account_no");
            String beneficiaryBankName = responseObject.getString("beneficiary_bank_name");
            String beneficiaryIFSCCode = responseObject.getString("beneficiary_ifsc_code");
            String beneficiaryBankCode = responseObject.getString("beneficiary_bank_code");

            Context context = this;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // Back presses and outside taps cannot close the dialog, so btnOK is the only way out,
            // and btnOK also reloads the list to show the new verification state.
            alertDialogBuilder.setCancelable(false);

            View dialogView = LayoutInflater.from(context).inflate(R.layout.verify_beneficiary_dialog, null);

            TextView tvBeneficiaryName = dialogView.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryBank = dialogView.findViewById(R.id.tvBeneficiaryBank);
            TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
            TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
            Button btnOK = dialogView.findViewById(R.id.btnOK);

            tvBeneficiaryName.setText(beneficiaryName);
            tvBeneficiaryBank.setText(beneficiaryBankCode + " " + beneficiaryBankName);
            tvIFSCCode.setText(beneficiaryIFSCCode);
            tvAccountNumber.setText(beneficiaryAccountNumber);

            alertDialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    fetchBeneficiaries();
                }
            });

            ViewUtils.setupButtons(btnOK);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the number from mobileNumberView, so that view must already hold it. The reply arrives
     * in this activity's onResponse because this activity is passed as the listener.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> map = new HashMap<>();
        String mobileNumber = mobileNumberView.getText().toString().trim();
        // The value is passed through AppUtils.encryptAes before it goes into the request map
        // under mobile_number.
        map.put("mobile_number", AppUtils.encryptAes(mobileNumber));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.GP_BENEFICIARIES, map, this, true);
        apiRequest.execute();
    }

    /**
     * Parses each amount on its own, and a blank or malformed string falls back to zero, as does a
     * null one, because trim throws and the catch takes it. For example, utilized "2500" and total
     * "10000" give 2500/10000 = 0.2500 at scale 4, then times 100 gives 25.0000, which shows as
     * "25%".
     */
    public final void updateLimits(String name, String available, String total, String utilized) {
        BigDecimal a, u, t;
        try {
            a = new BigDecimal(available.trim());
        } catch (Exception e) {
            a = BigDecimal.ZERO;
        }
        try {
            u = new BigDecimal(utilized.trim());
        } catch (Exception e) {
            u = BigDecimal.ZERO;
        }
        try {
            t = new BigDecimal(total.trim());
        } catch (Exception e) {
            t = BigDecimal.ZERO;
        }

        // Share of the total limit already used, in percent
        BigDecimal count = t.signum() == 0 ? BigDecimal.ZERO
                : u.divide(t, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));

        // intValue drops the fraction, so 1 of 3 gives 0.3333 times 100 = 33.3300, shown as 33.
        progressBar.setProgress(count.intValue());
        countView.setText(count.intValue() + "%");

        OperatorUtils.showAmount(a, availableLimitView);
        OperatorUtils.showAmount(t, totalLimitView);
        OperatorUtils.showAmount(u, utilizedLimitView);

        senderNameView.setText(name);
    }

    /**
     * Creates a new adapter on each call, and the adapter keeps the list it is given, which may be
     * the filtered one. setEmptyView makes the list show emptyView whenever that list has no
     * entries.
     */
    public final void showBeneficiaries(ArrayList<GPBeneficiary> beneficiaries) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(this, R.layout.gp_beneficiary_view, beneficiaries);
        listView.setAdapter(beneficiaryAdapter);
        listView.setEmptyView(emptyView);
    }

    /**
     * Does nothing when isError is true, so the previous list stays on screen. For a status "1"
     * reply with otp_status "1", it starts the sender OTP screen with request code 200. For status
     * "1" without an OTP, it fills the limits and the list. In the OTP and status "2" branches,
     * the freshly emptied list is still shown, so the empty view appears until a later result
     * fills it.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is reset before parsing, so entries from an earlier load never mix with the
            // new reply.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");
                String message = responseObject.getString("message");

                if (status.equals("1")) {
                    String otpStatus = responseObject.getString("otp_status");
                    if (otpStatus.equals("1")) {
                        String remarks = responseObject.getString("remarks");
                        AppUtils.showToast(GPBeneficiaries.this, MessageType.DEFAULT, remarks);

                        String transactionId = responseObject.getString("trans_id");

                        Intent intent = new Intent(this, GPBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                        intent.putExtra("TransactionID", transactionId);
                        startActivityForResult(intent, 200);
                    } else {
                        AppUtils.showToast(GPBeneficiaries.this, MessageType.DEFAULT, message);

                        String senderName = responseObject.getString("user_name");
                        String available = responseObject.getString("remaining_limit");
                        String total = responseObject.getString("total_limit");
                        String utilized = responseObject.getString("consume_limit");

                        updateLimits(senderName, available, total, utilized);

                        // Each entry must carry all fourteen keys read below. A missing key throws
                        // and ends the loop, but the entries added before it stay in the list and
                        // are still shown.
                        JSONArray beneficiaryList = responseObject.getJSONArray("beneficiary");
                        for (int i = 0; i < beneficiaryList.length(); i++) {
                            JSONObject beneficiaryObject = beneficiaryList.getJSONObject(i);
                            String beneficiaryId = beneficiaryObject.getString("beneficiary_id");
                            String beneficiaryName = beneficiaryObject.getString("beneficiary_name");
                            String beneficiaryAccountNumber = beneficiaryObject.getString("beneficiary_account_no");
                            String beneficiaryType = beneficiaryObject.getString("beneficiary_type");
                            String beneficiaryIFSCCode = beneficiaryObject.getString("beneficiary_ifsc_code");
                            String beneficiaryBankName = beneficiaryObject.getString("beneficiary_bank_name");
                            String beneficiaryBankCode = beneficiaryObject.getString("beneficiary_bank_code");
                            String isActive = beneficiaryObject.getString("is_active");
                            String isVerified = beneficiaryObject.getString("is_verified");
                            String verifiedOn = beneficiaryObject.getString("verified_on");
                            String canVerify = beneficiaryObject.getString("verification_available");
                            String canDelete = beneficiaryObject.getString("delete_available");
                            String canDisable = beneficiaryObject.getString("disabled_available");
                            String canEnable = beneficiaryObject.getString("enable_available");

                            // The constructor takes the type before the account number, which is
                            // not the order the fields are read in above, so keep the argument
                            // order when editing.
                            GPBeneficiary beneficiary = new GPBeneficiary(beneficiaryId, beneficiaryName, beneficiaryType, beneficiaryAccountNumber, beneficiaryBankName, beneficiaryBankCode, beneficiaryIFSCCode, isActive, isVerified, verifiedOn, canVerify, canDelete, canDisable, canEnable);
                            beneficiaries.add(beneficiary);
                        }
                    }
                } else if (status.equals("2")) {
                    AppUtils.showToast(GPBeneficiaries.this, MessageType.DEFAULT, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sits outside the try so that the list is shown even when parsing failed partway.
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Handles four request codes: 1111 from the add button, 200 from onResponse, and 100 and 300
     * from the adapter. The adapter's startActivityForResult calls go to this activity, because
     * ArrayAdapter has no such method, so these codes must stay in step with those calls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            // Beneficiary added
            if (resultCode == RESULT_OK) {
                fetchBeneficiaries();
            }
        } else if(requestCode == 200) {
            // Sender verified by OTP, result carries limits and beneficiaries
            if (resultCode == RESULT_OK && data != null) {
                String senderName = data.getStringExtra("user_name");
                String available = data.getStringExtra("remaining_limit");
                String total = data.getStringExtra("total_limit");
                String utilized = data.getStringExtra("consume_limit");

                updateLimits(senderName, available, total, utilized);

                // Replaces the field with the returned list so that later searches filter that
                // list.
                beneficiaries = (ArrayList<GPBeneficiary>) data.getSerializableExtra("BeneficiaryList");
                showBeneficiaries(beneficiaries);
            }
        } else if(requestCode == 100) {
            // Beneficiary deletion confirmed by OTP
            if (resultCode == RESULT_OK) {
                fetchBeneficiaries();
            }
        } else if(requestCode == 300) {
            // Beneficiary verification confirmed by OTP
            if (resultCode == RESULT_OK && data != null) {
                // The returned JSON must hold the beneficiary fields at top level, because
                // showVerifyDialog reads them there.
                String response = data.getStringExtra("response");
                try {
                    JSONObject responseObject = new JSONObject(response);
                    showVerifyDialog(responseObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds every view before any loading, since fetchBeneficiaries, updateLimits and
     * showBeneficiaries all use these fields. Without a MobileNumber extra, nothing is loaded and
     * the list gets no adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);

        addButton = findViewById(R.id.fabAdd);

        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);

        availableLimitView = findViewById(R.id.tvAvailable);
        utilizedLimitView = findViewById(R.id.tvUtilized);
        totalLimitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);

        emptyView = findViewById(R.id.empty_view);

        // Expands the search view on any tap on it, not only on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));

            // All four limit extras must be present to skip the request. The list then comes from
            // the BeneficiaryList extra, and if any of the four is missing, a fresh fetch is made
            // instead.
            if(intent.hasExtra("user_name") && intent.hasExtra("remaining_limit") && intent.hasExtra("total_limit") && intent.hasExtra("consume_limit")) {
                String senderName = intent.getStringExtra("user_name");
                String available = intent.getStringExtra("remaining_limit");
                String total = intent.getStringExtra("total_limit");
                String utilized = intent.getStringExtra("consume_limit");

                updateLimits(senderName, available, total, utilized);

                beneficiaries = (ArrayList<GPBeneficiary>) intent.getSerializableExtra("BeneficiaryList");
                showBeneficiaries(beneficiaries);
            } else {
                fetchBeneficiaries();
            }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GPBeneficiaries.this, GPAddBeneficiary.class);
                // Hands mobileNumberView and the MobileNumber key to FormInputHelper.putTextExtra
                // for the add screen. Request code 1111 leads to a refetch when that screen
                // returns RESULT_OK.
                FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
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
                ArrayList<GPBeneficiary> beneficiaryData;
                if(s.length() > 0) {
                    beneficiaryData = new ArrayList<>();
                    for (int index = 0; index < beneficiaries.size(); index++) {
                        GPBeneficiary beneficiary = beneficiaries.get(index);
                        if(beneficiary.getBeneficiary_name().toLowerCase().contains(s.toLowerCase())) {
                            beneficiaryData.add(beneficiary);
                        }
                    }
                } else {
                    beneficiaryData = beneficiaries;
                }
                showBeneficiaries(beneficiaryData);
                // Returning false leaves the SearchView's own handling of the text in place.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Declared as an inner, non-static class so that it can use the activity's mobileNumberView,
     * fetchBeneficiaries, showVerifyDialog and startActivityForResult. It also listens for the
     * replies to requests sent from its rows.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<GPBeneficiary> implements ResponseListener2 {

        public int layoutId;
        public Context context;
        /**
         * This field hides the activity's field of the same name, and it is the list given to the
         * constructor, which may be a search result.
         */
        public ArrayList<GPBeneficiary> beneficiaries;

        // Kind of request last sent from a list row
        public Integer mode = 0;
        /**
         * mode starts at 0, which matches neither constant, so a reply that arrives before any row
         * button has set mode is ignored. The values are Integer objects and are compared with
         * compareTo, not with ==.
         */
        public final Integer modeStatus = 1, modeVerify = 2;

        public BeneficiaryAdapter(@NonNull Context context, int resource, ArrayList<GPBeneficiary> beneficiaries) {
            super(context, resource, beneficiaries);
            this.layoutId = resource;
            this.context = context;
            this.beneficiaries = beneficiaries;
        }

        /**
         * Inflates a new row on every call. The five button and status decisions below depend only
         * on whether each flag string equals "1", and any other value takes the hidden or inactive
         * branch.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutId, null);

            TextView tvBeneficiaryName = convertView.findViewById(R.id.tvBeneficiaryName);
            TextView tvAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView tvBankCode = convertView.findViewById(R.id.tvBankCode);
            TextView tvBank = convertView.findViewById(R.id.tvBank);
            Button btnSelect = convertView.findViewById(R.id.btnSelect);

            Button btnDelete = convertView.findViewById(R.id.btnDelete);
            TextView tvStatus = convertView.findViewById(R.id.tvStatus);
            Button btnEnable = convertView.findViewById(R.id.btnEnable);
            Button btnDisable = convertView.findViewById(R.id.btnDisable);
            Button btnVerify = convertView.findViewById(R.id.btnVerify);

            // The position indexes this adapter's own list, so a filtered adapter resolves rows
            // against the filtered entries.
            GPBeneficiary beneficiary = beneficiaries.get(position);

            tvBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            tvBankCode.setText(beneficiary.getBeneficiary_bank_code());
            tvAccountNumber.setText(beneficiary.getBeneficiary_account_no());
            tvIFSCCode.setText(beneficiary.getBeneficiary_ifsc_code());
            tvBank.setText(beneficiary.getBeneficiary_bank_name());

            // Only active beneficiaries get a visible select button, so money transfer cannot be
            // started from an inactive row.
            if (beneficiary.getIs_active().equals("1")) {
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(AppGlobals.ColorResolver.getColor(context, R.color.green));
                btnSelect.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setText(R.string.inactive);
                tvStatus.setTextColor(AppGlobals.ColorResolver.getColor(context, android.R.color.holo_red_dark));
                btnSelect.setVisibility(View.GONE);
            }

            if (beneficiary.getEnable_available().equals("1")) {
                btnEnable.setVisibility(View.VISIBLE);
            } else {
                btnEnable.setVisibility(View.GONE);
            }

            if (beneficiary.getDisabled_available().equals("1")) {
                btnDisable.setVisibility(View.VISIBLE);
            } else {
                btnDisable.setVisibility(View.GONE);
            }

            if (beneficiary.getDelete_available().equals("1")) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }

            if (beneficiary.getVerification_available().equals("1")) {
                btnVerify.setVisibility(View.VISIBLE);
            } else {
                btnVerify.setVisibility(View.GONE);
            }

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GPBeneficiaries.this, GPMoneyTransfer.class);
                    // The beneficiary goes into the intent as an extra, and it is read back
                    // elsewhere with getSerializableExtra, so GPBeneficiary travels as a
                    // Serializable object.
                    intent.putExtra("Beneficiary", beneficiary);
                    FormInputHelper.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    // Uses startActivity, so no result comes back from the transfer screen and the
                    // list is not refreshed after it.
                    startActivity(intent);
                }
            });

            // Delete, enable and disable post to the same GP_BENEFICIARY_STATUS endpoint and
            // differ only in the type value. All three set modeStatus, so their replies share one
            // branch in onResponse.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode = modeStatus;

                    HashMap<String, String> map = new HashMap<>();
                    String mobileNumber = mobileNumberView.getText().toString().trim();
                    map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    map.put("type", AppUtils.encryptAes("delete"));
                    map.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                    // The row's context and the outer activity are passed as separate arguments.
                    // getOuterActivity supplies the activity, because inside this listener "this"
                    // means the listener.
                    ApiRequest apiRequest = new ApiRequest(context, getOuterActivity(), ApiUrls.GP_BENEFICIARY_STATUS, map, BeneficiaryAdapter.this, true);
                    apiRequest.execute();
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode = modeStatus;

                    HashMap<String, String> map = new HashMap<>();
                    String mobileNumber = mobileNumberView.getText().toString().trim();
                    map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    map.put("type", AppUtils.encryptAes("enable"));
                    map.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                    ApiRequest apiRequest = new ApiRequest(context, getOuterActivity(), ApiUrls.GP_BENEFICIARY_STATUS, map, BeneficiaryAdapter.this, true);
                    apiRequest.execute();
                }
            });

            btnDisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mode = modeStatus;

                    HashMap<String, String> map = new HashMap<>();
                    String mobileNumber = mobileNumberView.getText().toString().trim();
                    map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
                    map.put("type", AppUtils.encryptAes("disable"));
                    map.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                    ApiRequest apiRequest = new ApiRequest(context, getOuterActivity(), ApiUrls.GP_BENEFICIARY_STATUS, map, BeneficiaryAdapter.this, true);
                    apiRequest.execute();
                }
            });

            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting modeVerify routes the reply to the verify branch of onResponse.
                    mode = modeVerify;

                    HashMap<String, String> map = new HashMap<>();
                    // Adds the mobile number through ValidationUtils.putTextParam, unlike the
                    // status requests, which call AppUtils.encryptAes directly. The request then
                    // goes to a separate endpoint.
                    ValidationUtils.putTextParam(mobileNumberView, map, "mobile_number");
                    map.put("beneficiary_id", AppUtils.encryptAes(beneficiary.getBeneficiary_id()));

                    ApiRequest apiRequest = new ApiRequest(context, getOuterActivity(), ApiUrls.GP_VERIFY_BENEFICIARY, map, BeneficiaryAdapter.this, true);
                    apiRequest.execute();
                }
            });

            ViewUtils.setupButtons(btnDelete, btnSelect, btnEnable, btnDisable);

            return convertView;
        }

        /**
         * Chooses how to parse a reply by mode, which holds the kind of the most recent row
         * request. Replies with isError set, or arriving while mode is 0, are dropped.
         */
        @Override
        public void onResponse(String response, boolean isError) {
            if (!isError) {
                if(mode.compareTo(modeStatus) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        // The status is compared with RequestTypes constants here, while the
                        // activity's onResponse compares it with the literals "1" and "2".
                        if (status.equals(RequestTypes.STATUS_SUCCESS.toString())) {
                            String otpStatus = jsonObject.getString("otp_status");
                            String remarks = jsonObject.getString("remarks");
                            // The remarks are shown before otp_status is checked, so the user sees
                            // them whether or not an OTP step follows.
                            AppUtils.showToast(context, MessageType.DEFAULT, remarks);

                            if (otpStatus.equals("1")) {
                                String transactionId = jsonObject.getString("trans_id");

                                Intent intent = new Intent(context, GPAddBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionId);
                                // isDeleteView is sent for every status change that needs an OTP,
                                // including enable and disable, because all three share
                                // modeStatus. On RESULT_OK, request code 100 reloads the list.
                                intent.putExtra("isDeleteView", true);
                                startActivityForResult(intent, 100);
                            } else {
                                // Without an OTP step the change is treated as done, and the list
                                // is reloaded at once to show the new flags.
                                fetchBeneficiaries();
                            }
                        } else if (status.equals(RequestTypes.STATUS_FAILED.toString())) {
                            AppUtils.showToast(context, MessageType.DEFAULT, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(mode.compareTo(modeVerify) == 0) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        String status = responseObject.getString("status");
                        String message = responseObject.getString("message");

                        if (status.equals("1")) {
                            // For verify replies, the useful fields sit inside a nested "response"
                            // object, not at top level.
                            JSONObject response2 = responseObject.getJSONObject("response");

                            // otp_status may be absent from the nested object, and it then
                            // defaults to "0", so the dialog is shown directly.
                            String otpStatus = "0";
                            if(response2.has("otp_status")) {
                                otpStatus = response2.getString("otp_status");
                            }

                            if (otpStatus.equals("1")) {
                                String remarks = response2.getString("remarks");
                                AppUtils.showToast(context, MessageType.DEFAULT, remarks);

                                String transactionId = response2.getString("trans_id");

                                Intent intent = new Intent(context, GPVerifyBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionId);
                                // Request code 300 returns the verified details as a JSON string,
                                // which onActivityResult passes to showVerifyDialog.
                                startActivityForResult(intent, 300);
                            } else {
                                AppUtils.showToast(context, MessageType.DEFAULT, message);
                                // The nested object must carry the same beneficiary keys that
                                // showVerifyDialog reads, or no dialog appears.
                                showVerifyDialog(response2);
                            }
                        } else if (status.equals("2")) {
                            AppUtils.showToast(context, MessageType.DEFAULT, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Gives the anonymous row listeners a named way to pass the activity, since inside those
         * listeners "this" refers to the listener and not to the activity.
         */
        final GPBeneficiaries getOuterActivity() {
            return GPBeneficiaries.this;
        }
    }
}
