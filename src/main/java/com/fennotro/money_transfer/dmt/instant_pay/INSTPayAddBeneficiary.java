/*
 * Lets a remitter register a new payee, either as a bank account (bank name, IFSC, account number,
 * mobile) or as a UPI ID, and optionally check the payee's name with the server before adding it.
 * On creation it reads the sender's mobile and the allowed transfer types from the launching
 * Intent, requests the bank list, and starts a one-shot location fix. Add and verify are refused
 * while latitude and longitude are both still 0.0. Every server call goes through ApiRequest with
 * this activity as listener, and the shared actionMode field, set just before each request, tells
 * onResponse which kind of reply it is parsing. Location runs as permission check, then settings
 * check, then a single update, and onRequestPermissionsResult and onActivityResult re-enter that
 * chain.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ResponseListener2;
import app.network.MessageType;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.ViewUtils;

import com.fennotro.IntentUtils;

import id.AccountVerifiedClickListener;
import id.UpiVerifiedClickListener;

import app.network.NetworkUtils;

import params.ParamsUtils;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import location.LocationUpdatesRemovalListener;

/**
 * All network replies arrive through ResponseListener2.onResponse. onAddClick, onVerifyClick and
 * onUPIVerifyClick are public and take a View, the signature Android uses for android:onClick
 * layout bindings; nothing in this class registers them.
 */
public class INSTPayAddBeneficiary extends AppCompatActivity implements ResponseListener2 {

    public TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber, txtBeneficiaryMobile;
    public AutoCompleteTextView txtBeneficiaryBank;
    public TextInputLayout txtIpBeneficiaryName;

    public LinearLayout bankLayout, upiLayout;
    public RadioGroup radioGroup;
    public RadioButton rbBankAccount, rbUPI, rbPhonePe, rbGooglePay;
    public RelativeLayout phonePeUPILayout;
    public AutoCompleteTextView txtUPISuffix;
    /**
     * txtPhonePeUPIID holds only the part before the suffix and is joined with txtUPISuffix, while
     * txtGooglePeUPIID holds a complete UPI ID as typed.
     */
    public TextInputEditText txtPhonePeUPIID, txtGooglePeUPIID, txtUPIAccountName, txtMobileNumber;
    public TextInputLayout txtIpGooglePeUPIID, txtIpUPIAccountName;

    public TextInputEditText txtRemitterMobile;
    public TextInputLayout txtILRemitterMobile;
    public Button btnAdd, btnVerify, btnUPIVerify;

    /**
     * Request modes. actionMode holds the one most recently sent, and onResponse compares with
     * compareTo so the boxed Integer values are matched by value rather than by identity.
     */
    public static final int defaultMode = 0;
    public Integer actionMode = defaultMode;
    public final Integer modeFetchBankList = 1;
    public final Integer modeAddBeneficiary = 2;
    public final Integer modeVerifyAccount = 3;
    public final Integer modeVerifyUPI = 4;

    public TextView tvBankID;
    /**
     * Filled only by the bank-list reply. Both add and verify reject any bank name not found here,
     * so while it is empty no bank-account payee can pass validation.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();

    /**
     * Comes from the "MobileNumber" extra and stays null unless both "RemitterID" and
     * "MobileNumber" are present. It is sent as sender_mobile when adding and as mobile_number
     * when verifying.
     */
    public String SenderMobile;
    /**
     * Set only when both the "bank_mt" and "upi_mt" extras are present; otherwise both stay false
     * and the radio group stays visible.
     */
    public Boolean bankEnabled = false, upiEnabled = false;

    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Matched in onRequestPermissionsResult. The location-settings resolution uses the separate
     * literal 100, in startLocationUpdates and onActivityResult.
     */
    public Integer LOCATION_PERMISSION_REQUEST_CODE = 101;
    /**
     * 0.0 for both doubles as "no fix yet": every action checks that both equal 0.0 and then shows
     * the location dialog instead of sending. A fix lying exactly at 0,0 is treated the same way.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * When fine location is already granted it goes straight to startLocationUpdates. Otherwise it
     * asks for the permission, and the answer arrives in onRequestPermissionsResult, which either
     * starts updates or shows the location dialog.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks the device location settings against a high-accuracy request (10 s interval, 5 s
     * fastest) and subscribes only when that check succeeds. The callback unsubscribes on its
     * first result, so each call yields at most one fix. Each call also builds a new client and a
     * new callback, replacing the fields.
     */
    public final void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // getLastLocation gives the newest location in the delivered batch. It can be
                // null, in which case the stored coordinates keep their previous values and only a
                // toast is shown.
                Location location = locationResult.getLastLocation();

                // Removing updates inside the callback itself keeps this to a single fix.
                // Completion of the removal is handed to LocationUpdatesRemovalListener.
                locationClient
                        .removeLocationUpdates(this)
                        .addOnCompleteListener(INSTPayAddBeneficiary.this, new LocationUpdatesRemovalListener(INSTPayAddBeneficiary.this));
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build());

        task.addOnSuccessListener(INSTPayAddBeneficiary.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                LocationSettingsResponse locationSettingsResponse = (LocationSettingsResponse) o;
                // The success listener is tied to this activity, so it runs on the main thread,
                // and Looper.myLooper() delivers location results on the main looper.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The cast assumes every failure is an ApiException. Status codes other than the
                // two matched below are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Shows the system prompt to turn on location. Its result returns to
                            // onActivityResult with request code 100, where OK reruns this method
                            // and cancel shows the location dialog.
                            rae.startResolutionForResult(INSTPayAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.INFO, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Linear scan with an exact, case-sensitive match against each trimmed list name; callers pass
     * input that is already trimmed. For example, a list entry " Alpha Bank " matches the input
     * "Alpha Bank", but "alpha bank" does not. The loop keeps going after a hit, and the result is
     * the same either way.
     */
    public final Boolean isBankInList(String bankName, ArrayList<BankItem> list) {
        Boolean isBankInList = false;
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).bankName.trim().equals(bankName)) {
                isBankInList = true;
            }
        }
        return isBankInList;
    }

    /**
     * Cancelable dialog whose positive button reruns requestLocationPermission. When permission is
     * already granted, that call goes straight to startLocationUpdates, so the same button also
     * retries after the settings prompt was refused.
     */
    public final void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_add_beneficiary);

        // getSupportActionBar() is dereferenced directly, so the activity theme must supply an
        // action bar.
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBeneficiaryMobile = findViewById(R.id.txtBeneficiaryMobile);
        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        btnVerify = findViewById(R.id.btnVerify);
        txtIpBeneficiaryName = findViewById(R.id.txtIpBeneficiaryName);
        bankLayout = findViewById(R.id.bankLayout);
        upiLayout = findViewById(R.id.upiLayout);
        rbBankAccount = findViewById(R.id.rbBankAccount);
        rbUPI = findViewById(R.id.rbUPI);
        radioGroup = findViewById(R.id.radioGroup);
        phonePeUPILayout = findViewById(R.id.phonePeUPILayout);
        txtUPISuffix = findViewById(R.id.txtUPISuffix);
        rbPhonePe = findViewById(R.id.rbPhonePe);
        rbGooglePay = findViewById(R.id.rbGooglePay);
        txtPhonePeUPIID = findViewById(R.id.txtPhonePeUPIID);
        txtIpGooglePeUPIID = findViewById(R.id.txtIpGooglePeUPIID);
        txtGooglePeUPIID = findViewById(R.id.txtGooglePeUPIID);
        btnUPIVerify = findViewById(R.id.btnUPIVerify);
        txtUPIAccountName = findViewById(R.id.txtUPIAccountName);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtIpUPIAccountName = findViewById(R.id.txtIpUPIAccountName);
        tvBankID = findViewById(R.id.tvBankID);

        txtILRemitterMobile = findViewById(R.id.txtILRemitterMobile);
        txtRemitterMobile = findViewById(R.id.txtRemitterMobile);
        // The remitter mobile field is never shown; it is only filled with SenderMobile when the
        // Intent carries the sender's details.
        txtILRemitterMobile.setVisibility(View.GONE);


        // Hide UPI-related views initially
        upiLayout.setVisibility(View.GONE);
        txtIpGooglePeUPIID.setVisibility(View.GONE);

        // Only the bank option has a listener. Choosing UPI shows the UPI layout through this
        // listener's unchecked branch, as rbBankAccount loses its check.
        rbBankAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bankLayout.setVisibility(View.VISIBLE);
                    upiLayout.setVisibility(View.GONE);
                } else {
                    bankLayout.setVisibility(View.GONE);
                    upiLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each toggle clears the input that becomes visible. Checking PhonePe clears the PhonePe
        // ID, and unchecking it clears the Google Pay ID.
        rbPhonePe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phonePeUPILayout.setVisibility(View.VISIBLE);
                    txtIpGooglePeUPIID.setVisibility(View.GONE);
                    txtPhonePeUPIID.setText("");
                } else {
                    phonePeUPILayout.setVisibility(View.GONE);
                    txtIpGooglePeUPIID.setVisibility(View.VISIBLE);
                    txtGooglePeUPIID.setText("");
                }
            }
        });

        // Suffixes offered for PhonePe IDs. The full ID is the typed prefix plus the chosen
        // suffix, for example "user1" + "@ybl" gives "user1@ybl".
        ArrayList<String> suffixList = new ArrayList<>();
        suffixList.add("@ybl");
        suffixList.add("@ibl");
        suffixList.add("@axl");

        ArrayAdapter<String> upiAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, suffixList);
        txtUPISuffix.setAdapter(upiAdapter);

        Intent intent = getIntent();
        // Both extras must be present, or none of the mode presets below run and the remitter
        // mobile stays empty.
        if (intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            String RemitterID = intent.getStringExtra("RemitterID");
            SenderMobile = intent.getStringExtra("MobileNumber");

            // When both flags are present and at least one is true, the radio group is hidden and
            // a mode is fixed, with bank taking priority when both are true. When both are false,
            // the user still chooses.
            if(intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankEnabled = intent.getBooleanExtra("bank_mt", false);
                upiEnabled = intent.getBooleanExtra("upi_mt", false);

                if (bankEnabled || upiEnabled) {
                    radioGroup.setVisibility(View.GONE);

                    if (bankEnabled) {
                        rbBankAccount.setChecked(true);
                    } else if (upiEnabled) {
                        rbUPI.setChecked(true);
                    }
                }
            }
            // A "upi_status" extra of false overrides the block above: it forces bank mode with
            // the group hidden, even if UPI was just selected.
            if(intent.hasExtra("upi_status") &&  !IntentUtils.getBooleanExtra(intent, "upi_status", false)) {
                radioGroup.setVisibility(View.GONE);
                rbBankAccount.setChecked(true);
            }
            txtRemitterMobile.setText(SenderMobile);
        }

        // AllCaps upper-cases input and LengthFilter caps it at 11 characters, so the "< 11"
        // checks in onAddClick and onVerifyClick accept exactly 11 characters and nothing else.
        txtIFSCCode.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        });

        // Must be set before the bank-list request goes out, so that onResponse parses its reply
        // as the bank list.
        actionMode = modeFetchBankList;

        HashMap<String, String> getData = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.BANK_LIST, getData, this, true).execute();

        ViewUtils.applyButtonStyle(btnAdd, btnVerify, btnUPIVerify);

        // Location is requested last. Until a fix arrives, every add and verify attempt shows the
        // location dialog instead.
        requestLocationPermission();
    }

    /**
     * The validation chain stops at the first failing check, sets that field's error and moves
     * focus to it. Bank checks apply only while rbBankAccount is checked and UPI checks only while
     * rbUPI is checked. If neither is checked, only the location check applies and the request is
     * built from the UPI fields.
     */
    public void onAddClick(View view) {
        Boolean valid;
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationSettingsDialog();
        } else if (rbBankAccount.isChecked() && FormInputHelper.textEquals(txtBeneficiaryName, "")) {
            valid = false;
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        } else if (rbBankAccount.isChecked() && FormInputHelper.autoCompleteTextEquals(txtBeneficiaryBank, "")) {
            valid = false;
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        } else if (rbBankAccount.isChecked() && !isBankInList(FormInputHelper.getTrimmedAutoCompleteText(txtBeneficiaryBank), bankList)) {
            valid = false;
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        } else if (rbBankAccount.isChecked() && FormInputHelper.textEquals(txtIFSCCode, "")) {
            valid = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (rbBankAccount.isChecked() && FormInputHelper.getTextLength(txtIFSCCode) < 11) {
            valid = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (rbBankAccount.isChecked() && FormInputHelper.textEquals(txtAccountNumber, "")) {
            valid = false;
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        } else if (rbBankAccount.isChecked() && (FormInputHelper.getTextLength(txtBeneficiaryMobile) != 10 || !FormInputHelper.hasText(txtBeneficiaryMobile))) {
            valid = false;
            txtBeneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            txtBeneficiaryMobile.requestFocus();
        } else if (rbUPI.isChecked() && rbPhonePe.isChecked() && FormInputHelper.textEquals(txtPhonePeUPIID, "")) {
            valid = false;
            txtPhonePeUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtPhonePeUPIID.requestFocus();
        } else if (rbUPI.isChecked() && rbGooglePay.isChecked() && FormInputHelper.textEquals(txtGooglePeUPIID, "")) {
            valid = false;
            txtGooglePeUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtGooglePeUPIID.requestFocus();
        } else if (rbUPI.isChecked() && FormInputHelper.textEquals(txtUPIAccountName, "")) {
            valid = false;
            txtUPIAccountName.setError(getResources().getString(R.string.please_enter_account_name));
            txtUPIAccountName.requestFocus();
        } else if (rbUPI.isChecked() && (FormInputHelper.getTextLength(txtMobileNumber) != 10 || !FormInputHelper.hasText(txtMobileNumber))) {
            valid = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtMobileNumber.requestFocus();
        } else {
            valid = true;
        }

        if(valid) {
            HashMap<String, String> params = new HashMap<>();
            String accountNumber, beneficiaryMobile, beneficiaryName;
            // Only the bank path adds a "bank" key. "ifsc" is sent in both modes and always comes
            // from txtIFSCCode, whatever it holds.
            if(rbBankAccount.isChecked()) {
                accountNumber = FormInputHelper.getTrimmedText(txtAccountNumber);
                beneficiaryMobile = FormInputHelper.getTrimmedText(txtBeneficiaryMobile);
                beneficiaryName = FormInputHelper.getTrimmedText(txtBeneficiaryName);
                params.put("bank", AppUtils.encryptAes(txtBeneficiaryBank.getText().toString().trim()));
            } else {
                // For UPI, the UPI ID goes out under account_number: the prefix plus suffix for
                // PhonePe, or the full typed ID for Google Pay.
                accountNumber = rbPhonePe.isChecked() ? txtPhonePeUPIID.getText().toString().trim() + txtUPISuffix.getText().toString().trim() : FormInputHelper.getTrimmedText(txtGooglePeUPIID);
                beneficiaryMobile = FormInputHelper.getTrimmedText(txtMobileNumber);
                beneficiaryName = FormInputHelper.getTrimmedText(txtUPIAccountName);
            }
            // The beneficiary name and the account number or UPI ID are handed to
            // ParamsUtils.putEncodedPair under the keys bene_name and account_number.
            ParamsUtils.putEncodedPair(beneficiaryName, params, "bene_name", accountNumber, "account_number");

            params.put("ifsc", AppUtils.encryptAes(txtIFSCCode.getText().toString().trim()));
            params.put("customer_mobile", AppUtils.encryptAes(beneficiaryMobile));
            params.put("sender_mobile", AppUtils.encryptAes(SenderMobile));

            // Set just before sending, so that the reply goes to the add-beneficiary branch of
            // onResponse.
            actionMode = modeAddBeneficiary;
            new ApiRequest(this, this, ApiUrls.ADD_BENEFICIARY, params, this, true).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this activity before the super call returns.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationSettingsDialog();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty grantResults (an interrupted request) counts as a denial and shows the
            // location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Validates only the bank fields, not the name or mobile, and then asks the server to check
     * the account, sending the current location and device IP with it.
     */
    public void onVerifyClick(View view) {
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationSettingsDialog();
        } else if (FormInputHelper.autoCompleteTextEquals(txtBeneficiaryBank, "")) {
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        } else if (!isBankInList(FormInputHelper.getTrimmedAutoCompleteText(txtBeneficiaryBank), bankList)) {
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        } else if (FormInputHelper.textEquals(txtIFSCCode, "")) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (FormInputHelper.getTextLength(txtIFSCCode) < 11) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (FormInputHelper.textEquals(txtAccountNumber, "")) {
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        } else {
            // The format always has exactly four decimals: latitude 12.97163 becomes "12.9716" and
            // 77.5 becomes "77.5000". The decimal separator follows the default locale.
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(4);
            decimalFormat.setMaximumFractionDigits(4);

            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encryptAes(SenderMobile));
            // FormInputHelper.putEncodedText places the account number field under the key
            // "account_number".
            FormInputHelper.putEncodedText(txtAccountNumber, params,"account_number");
            params.put("ifsc_code", AppUtils.encryptAes(txtIFSCCode.getText().toString().trim()));
            params.put("bene_name", AppUtils.encryptAes("ABC"));
            params.put("latitude", AppUtils.encryptAes(decimalFormat.format(latitude)));
            params.put("longitude", AppUtils.encryptAes(decimalFormat.format(longitude)));
            params.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(this)));
            params.put("bank", AppUtils.encryptAes(txtBeneficiaryBank.getText().toString().trim()));

            // Account and UPI verification use the same URL; this mode is what makes onResponse
            // show the bank-style dialog.
            actionMode = modeVerifyAccount;
            new ApiRequest(this, this, ApiUrls.VERIFY_BENEFICIARY_ACCOUNT, params, this, true).execute();
        }
    }

    /**
     * Checks only the location and that the chosen UPI input is non-empty. It then sends the UPI
     * ID as the account number to the same verification endpoint used for bank accounts.
     */
    public void onUPIVerifyClick(View view) {
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationSettingsDialog();
        } else if (rbPhonePe.isChecked() && FormInputHelper.textEquals(txtPhonePeUPIID, "")) {
            txtPhonePeUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtPhonePeUPIID.requestFocus();
        } else if (rbGooglePay.isChecked() && FormInputHelper.textEquals(txtGooglePeUPIID, "")) {
            txtGooglePeUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtGooglePeUPIID.requestFocus();
        } else {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(4);
            decimalFormat.setMaximumFractionDigits(4);
            String UPI = "";
            if(rbPhonePe.isChecked()) {
                // Built the same way as in onAddClick, so the verified ID and the ID later added
                // match as long as the fields are not edited in between.
                UPI = txtPhonePeUPIID.getText().toString().trim() + txtUPISuffix.getText().toString().trim();
            } else {
                UPI = FormInputHelper.getTrimmedText(txtGooglePeUPIID);
            }


            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encryptAes(SenderMobile));
            params.put("account_number", AppUtils.encryptAes(UPI));
            params.put("ifsc_code", AppUtils.encryptAes(""));
            params.put("bene_name", AppUtils.encryptAes("ABC"));
            params.put("latitude", AppUtils.encryptAes(decimalFormat.format(latitude)));
            params.put("longitude", AppUtils.encryptAes(decimalFormat.format(longitude)));
            params.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(this)));
            // "VPA" goes under upi_mode and the UPI ID under vpa, added through
            // ParamsUtils.putEncodedPair after the shared verification fields.
            ParamsUtils.putEncodedPair("VPA", params, "upi_mode", UPI, "vpa");

            // Set just before sending, so that the reply goes to the UPI dialog branch of
            // onResponse.
            actionMode = modeVerifyUPI;
            new ApiRequest(this, this, ApiUrls.VERIFY_BENEFICIARY_ACCOUNT, params, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if(actionMode.compareTo(modeFetchBankList) == 0) {
                // Fetch bank list
                bankList = new ArrayList<>();
                // bankList was replaced just above, so a repeated fetch does not duplicate
                // entries. If parsing throws, the entries parsed so far stay, and the adapter is
                // still attached below.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            String bankName = object.getString("bank_name");
                            // branch_ifsc becomes the item's ifscCode, which later fills the IFSC
                            // field when the bank is picked.
                            String bank = object.getString("branch_ifsc");
                            BankItem bankItem = new BankItem(bankName, bank, "");
                            bankList.add(bankItem);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                txtBeneficiaryBank.setAdapter(adapter);
                // Suggestions appear only after three characters have been typed.
                txtBeneficiaryBank.setThreshold(3);
                // Picking a suggestion fills the IFSC field with that bank's branch_ifsc and puts
                // the item's bankId into tvBankID.
                txtBeneficiaryBank.setOnItemClickListener((parent, view, position, rowId) -> {
                    BankItem selectedItem = (BankItem) txtBeneficiaryBank.getAdapter().getItem(position);

                    txtIFSCCode.setText(selectedItem.ifscCode);
                    tvBankID.setText(selectedItem.bankId);
                });
            } else if(actionMode.compareTo(modeAddBeneficiary) == 0) {
                // Add beneficiary
                if (response.equals("1")) {
                    // The add reply is either plain "1" (success), plain "2" (failure) or JSON. On
                    // success the activity returns RESULT_OK to its caller and closes.
                    AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.SUCCESS, getResources().getString(R.string.beneficiary_added_successfully));
                    Intent intent = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (response.equals("2")) {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, getResources().getString(R.string.failed_to_add_beneficiary));
                } else {
                    try {
                        // In the JSON form the message is always toasted. The activity closes with
                        // RESULT_OK only when both the top-level status and
                        // data.beneficiary.status are "1". A JSON error is only logged, and the
                        // form stays open.
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.INFO, message);
                        if(status.equals("1")) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject remitter = dataObj.getJSONObject("remitter");
                            String RemitterID = remitter.getString("id");
                            JSONObject beneficiary = dataObj.getJSONObject("beneficiary");
                            String beneStatus = beneficiary.getString("status");
                            if (beneStatus.equals("1")) { // Bene Added
                                Intent intent = new Intent(INSTPayAddBeneficiary.this, INSTPayBeneficiaries.class);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else if (beneStatus.equals("0")){ // Bene Not Added
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if(actionMode.compareTo(modeVerifyAccount) == 0) {
                // Dialog for account verification
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // A status of "1" requires a "name" field. Without it, getString throws, the
                    // exception is logged, and no dialog appears.
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
                        // The dialog cannot be cancelled, so it closes only through the OK button,
                        // whose listener receives the dialog and the verified name.
                        dialogBuilder.setCancelable(false);
                        View dialogView = LayoutInflater.from(INSTPayAddBeneficiary.this).inflate(R.layout.verify_account_dialog, null);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = dialogView.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber= dialogView.findViewById(R.id.tvAccountNumber);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        // The bank, IFSC and account shown come from the form fields as they are
                        // now, not from the reply.
                        tvBank.setText(txtBeneficiaryBank.getText().toString().trim());
                        tvIFSCCode.setText(txtIFSCCode.getText().toString().trim());
                        tvAccountNumber.setText(txtAccountNumber.getText().toString().trim());
                        dialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();

                        // The button style is applied after the dialog is shown, once the button
                        // is part of the dialog view.
                        btnOK.setOnClickListener(new AccountVerifiedClickListener(INSTPayAddBeneficiary.this, alertDialog, name));
                        ViewUtils.applyButtonStyle(btnOK);
                    } else {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(actionMode.compareTo(modeVerifyUPI) == 0) {
                // Dialog for UPI verification
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");

                        // Reuses the account-verification layout: the labels are switched to
                        // account name and UPI, and the bank and IFSC rows are hidden.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(INSTPayAddBeneficiary.this);
                        dialogBuilder.setCancelable(false);
                        View dialogView = LayoutInflater.from(INSTPayAddBeneficiary.this).inflate(R.layout.verify_account_dialog, null);
                        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = dialogView.findViewById(R.id.tvAccountHolderName);
                        TextView tvAccountNumber= dialogView.findViewById(R.id.tvAccountNumber);
                        TextView tvAcHolderNameLabel= dialogView.findViewById(R.id.tvAcHolderNameLabel);
                        TextView tvAccountNumberLabel= dialogView.findViewById(R.id.tvAccountNumberLabel);
                        Button btnOK = dialogView.findViewById(R.id.btnOK);
                        LinearLayout bankLayout = dialogView.findViewById(R.id.bankLayout);
                        LinearLayout ifscLayout = dialogView.findViewById(R.id.ifscLayout);

                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        // Recomputes the UPI ID from the current fields, the same way
                        // onUPIVerifyClick built it.
                        String UPI = rbPhonePe.isChecked() ? txtPhonePeUPIID.getText().toString().trim() + txtUPISuffix.getText().toString().trim() : txtGooglePeUPIID.getText().toString().trim();
                        tvAccountNumber.setText(UPI);
                        tvAcHolderNameLabel.setText(R.string.account_name);
                        tvAccountNumberLabel.setText(R.string.upi);
                        bankLayout.setVisibility(View.GONE);
                        ifscLayout.setVisibility(View.GONE);

                        dialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();

                        // The UPI case gets its own button listener, UpiVerifiedClickListener,
                        // which also receives the dialog and the verified name.
                        btnOK.setOnClickListener(new UpiVerifiedClickListener(INSTPayAddBeneficiary.this, alertDialog, name));
                        ViewUtils.applyButtonStyle(btnOK);
                    } else {
                        AppUtils.showToast(INSTPayAddBeneficiary.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One row of the fetched bank list. It is an inner class, so each instance is tied to this
     * activity.
     */
    public class BankItem {
        public String bankName;
        public String ifscCode;
        public String bankId;

        public BankItem(String bankName, String ifscCode, String bankId) {
            this.bankName = bankName;
            this.ifscCode = ifscCode;
            this.bankId = bankId;
        }

        /**
         * ArrayAdapter shows this text in the dropdown, and AutoCompleteTextView inserts it into
         * the field on selection. That makes the field's text a list name, which isBankInList can
         * then match.
         */
        @Override
        public String toString() {
            return bankName;
        }
    }
}
