/*
 * Runs a two-stage settlement that transfers AEPS funds to a bank account or a UPI ID, with every
 * server reply arriving in onResponse. onCreate shows only the Send OTP step and fetches settings;
 * the "aeps_otp_auth" flag in that reply either keeps the OTP step or reveals the transfer form
 * directly. A transfer needs a location fix, so onCreate also starts a permission,
 * location-settings and single-fix flow that fills latitude and longitude. Tapping Transfer
 * validates the form, asks for confirmation and opens EnterPIN; only a successful PIN result in
 * onActivityResult builds the encrypted payload and posts it. The shared requestType field tells
 * onResponse which request a reply belongs to.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.FormInputHelper;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import app.network.NetworkUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

/**
 * Implements ResponseListener2 so every ApiRequest started here reports back to onResponse,
 * whichever endpoint it called.
 */
public class AEPSSettlement extends AppCompatActivity implements ResponseListener2 {

    public static final int NONE = 0;
    /**
     * Set just before each ApiRequest is executed. onResponse compares it with the TYPE_ values to
     * pick a parser, so a request started without updating it would be parsed as the previous
     * kind.
     */
    public Integer requestType = 0;
    public final Integer TYPE_INIT = 1, TYPE_SEND_OTP = 2, TYPE_TRANSFER = 3;
    public TextInputEditText txtAmount, txtCreditAccount, txtIFSCCode, txtBeneficiaryName, txtUPIID, txtOTP, txtRemark, txtBank;
    public AutoCompleteTextView txtTransactionMode;
    public TextInputLayout txtILUPIID, txtILOTP;
    public Button btnSendOTP, btnTransfer;
    public LinearLayout settlementLayout, bankLayout;
    /**
     * otpRequired becomes true only after a successful Send OTP reply; from then on the OTP field
     * is mandatory and is sent. upiEnabled defaults to true and changes only when a beneficiary
     * arrives with an "upi_status" extra.
     */
    public Boolean otpRequired = false, upiEnabled = true;
    public Integer PERMISSION_REQUEST_CODE = 101;
    /**
     * Both stay 0.0 until the location callback delivers a fix. onTransferClick treats 0.0/0.0 as
     * "no fix", so a fix at exactly that point would also be refused.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    public void onSendOTPClick(View view) {
        // Input that BigDecimal cannot parse, such as an empty field or "12a", leaves the amount
        // at zero, so the check below rejects it instead of throwing.
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
        }
        Boolean isValid;
        if (FormInputHelper.autoCompleteTextEquals(txtTransactionMode, "")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_transaction_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> postData = new HashMap<>();
            // Only mode and amount are sent at this stage. The mode goes as the numeric code from
            // getTransactionModeCode, encrypted with AppUtils.encryptAes, and the amount goes
            // under "credit_amount".
            postData.put("txn_mode", AppUtils.encryptAes(getTransactionModeCode().toString()));
            FormInputHelper.putFieldValue(txtAmount, postData, "credit_amount");

            // This must be set before execute so that the reply is parsed as the OTP response.
            requestType = TYPE_SEND_OTP;
            new ApiRequest(this, this, ApiUrls.AEPS_SETTLEMENT_SEND_OTP, postData, this, true).execute();
        }
    }

    public void onTransferClick(View view) {
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
        }
        Boolean isValid;
        // This is an else-if chain, so only the first failing check reports. Location is checked
        // first: without a fix the user is asked to enable location before any field error
        // appears. Both coordinates must be exactly 0.0 to block the transfer.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showEnableLocationDialog();
        } else if (FormInputHelper.autoCompleteTextEquals(txtTransactionMode, "")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_transaction_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (FormInputHelper.editTextEquals(txtCreditAccount, "")) {
            isValid = false;
            txtCreditAccount.setError(getResources().getString(R.string.please_enter_bank_account_number));
            txtCreditAccount.requestFocus();
        } else if (FormInputHelper.editTextEquals(txtIFSCCode, "")) {
            isValid = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (FormInputHelper.getTextLength(txtIFSCCode) < 11) {
            isValid = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (FormInputHelper.editTextEquals(txtBeneficiaryName, "")) {
            isValid = false;
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        } else if (getTransactionModeCode().compareTo(constants.TransferMode.UPI) == 0 && FormInputHelper.editTextEquals(txtUPIID, "")) {
            isValid = false;
            txtUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            txtUPIID.requestFocus();
        } else if (FormInputHelper.editTextEquals(txtRemark, "")) {
            isValid = false;
            txtRemark.setError(getResources().getString(R.string.please_enter_remark));
            txtRemark.requestFocus();
        } else if (otpRequired && FormInputHelper.editTextEquals(txtOTP, "")) {
            isValid = false;
            txtOTP.setError(getResources().getString(R.string.please_enter_otp));
            txtOTP.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // The PIN screen opens only from the Yes button. The transfer itself is posted later,
            // from onActivityResult, when request code 9874 comes back with Status true.
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            DialogButton positiveBtn = new DialogButton(
                    getResources().getString(R.string.yes),
                    R.drawable.ic_baseline_check_30,
                    (dialog, which) -> {
                        ((AbstractDialog) dialog).dismiss();
                        Intent intent = new Intent(AEPSSettlement.this, EnterPIN.class);
                        intent.putExtra("isRecharge", true);
                        intent.putExtra("ServiceType", "InstantPay AePS Settlement");
                        // 9874 must match the check in onActivityResult, or the PIN result would
                        // be ignored.
                        startActivityForResult(intent, 9874);
                    }
            );
            DialogButton negativeBtn = new DialogButton(
                    getResources().getString(R.string.no),
                    R.drawable.ic_baseline_close_24,
                    (dialog, which) -> ((AbstractDialog) dialog).dismiss()
            );

            ConfirmDialog confirmDialog = new ConfirmDialog(
                    this,
                    title,
                    message,
                    false,
                    positiveBtn,
                    negativeBtn,
                    -111, null
            );
            confirmDialog.show();
        }

    }

    /**
     * Maps the selected label back to a transfer code by comparing it with the same string
     * resources that fill the dropdown, so labels and codes stay in step across translations. An
     * empty or unknown label yields 0.
     */
    public final Integer getTransactionModeCode() {
        String transactionMode = FormInputHelper.getAutoCompleteText(txtTransactionMode);
        Integer transactionModeCode = 0;
        if (transactionMode.equals(getResources().getString(R.string.imps))) {
            transactionModeCode = constants.TransferMode.IMPS;
        } else if (transactionMode.equals(getResources().getString(R.string.neft))) {
            transactionModeCode = constants.TransferMode.NEFT;
        } else if (transactionMode.equals(getResources().getString(R.string.rtgs))) {
            transactionModeCode = constants.TransferMode.RTGS;
        } else if (transactionMode.equals(getResources().getString(R.string.upi))) {
            transactionModeCode = constants.TransferMode.UPI;
        }
        return transactionModeCode;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored entirely here, and the screen stays as it was.
        if (!isError) {
            if (requestType.compareTo(TYPE_INIT) == 0) {
                Boolean isOtpAuth = false;
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A missing "aeps_otp_auth" key throws JSONException. That leaves isOtpAuth
                    // false, so the direct transfer form is shown.
                    String otpAuth = jsonResponse.getString("aeps_otp_auth");
                    if (otpAuth.equals("1")) {
                        isOtpAuth = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With OTP auth, only Send OTP and the OTP field are visible. Otherwise the full
                // settlement form and the Transfer button appear, and the OTP field stays hidden.
                if (isOtpAuth) {
                    btnSendOTP.setVisibility(View.VISIBLE);
                    btnTransfer.setVisibility(View.GONE);
                    settlementLayout.setVisibility(View.GONE);
                    txtILOTP.setVisibility(View.VISIBLE);
                } else {
                    btnSendOTP.setVisibility(View.GONE);
                    btnTransfer.setVisibility(View.VISIBLE);
                    settlementLayout.setVisibility(View.VISIBLE);
                    txtILOTP.setVisibility(View.GONE);
                }
            } else if (requestType.compareTo(TYPE_SEND_OTP) == 0) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The server message is shown whatever the status; only status "1" moves the
                    // screen forward.
                    String status = jsonResponse.getString("status");
                    String message = jsonResponse.getString("message");
                    AppUtils.showToast(this, MessageType.GENERAL, message);
                    if (status.equals("1")) {
                        otpRequired = true;
                        btnSendOTP.setVisibility(View.GONE);
                        btnTransfer.setVisibility(View.VISIBLE);
                        settlementLayout.setVisibility(View.VISIBLE);
                        txtILOTP.setVisibility(View.VISIBLE);
                        // Mode and amount are locked once the OTP is sent, so the transfer is
                        // submitted with the same values the OTP was requested for.
                        txtTransactionMode.setEnabled(false);
                        txtAmount.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(TYPE_TRANSFER) == 0) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    String message = jsonResponse.getString("message");
                    AppUtils.showToast(this, MessageType.GENERAL, message);
                    // Status "1" or "3" closes the screen. Any other status keeps the form open
                    // with the message shown, so the user can retry.
                    if (status.equals("1") || status.equals("3")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts updates at once when fine location is already granted. Otherwise the system prompt's
     * answer arrives in onRequestPermissionsResult, which either starts updates or shows the
     * enable-location dialog.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            }
        } else {
            startLocationUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        SettingsClient settingsClient;
        // Each call creates a new client and callback and replaces the previous ones in these
        // fields.
        locationClient = new FusedLocationProviderClient(this);
        settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result, so each call takes only one fix;
                // another call is needed to refresh it.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSSettlement.this, task -> {
                });

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    // A null location leaves the previous coordinates (initially 0.0) in place, so
                    // Transfer keeps prompting for location.
                    AppUtils.showToast(AEPSSettlement.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Intervals are in milliseconds: updates every 10 s and no faster than every 5 s. Because
        // the callback removes itself, these values matter only until the first fix.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> locationRequestsList = new ArrayList<>();
        locationRequestsList.add(locationRequest);

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestsList).build();


        // Location settings are checked before updates are requested. On success, updates are
        // requested on the current thread's looper, so this must run on a thread that has one, as
        // the main thread does.
        Task<LocationSettingsResponse> result = settingsClient.checkLocationSettings(settingsRequest);

        result.addOnSuccessListener(this, task -> locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()));

        result.addOnFailureListener(this, e -> {
            // Status 6 is handled as resolvable: the system resolution dialog is launched with
            // request code 100, and its outcome returns to onActivityResult. Status 8502 only
            // shows a GPS warning, and any other code is ignored.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode){
                case 6:
                {
                    try {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(AEPSSettlement.this, 100);
                    } catch (IntentSender.SendIntentException sie) {
                        AppUtils.showToast(this, MessageType.GENERAL, getResources().getString(R.string.unable_to_execute_request));
                    }
                }
                break;
                case 8502: {
                    String errorMessage = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(this, MessageType.WARNING, errorMessage);
                }
                break;
            }
        });
    }

    public final void showEnableLocationDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        // Only a positive button is set and the dialog is cancelable. Dismissing it leaves the
        // coordinates unset, so the next Transfer tap prompts again.
        builder.setPositiveButton(R.string.enable_location, (dialogInterface, which) -> requestLocationPermission());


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
        setContentView(R.layout.activity_aepssettlement);
        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTransactionMode = (AutoCompleteTextView) findViewById(R.id.txtTransactionMode);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        btnSendOTP = (Button) findViewById(R.id.btnSendOTP);
        btnTransfer = (Button) findViewById(R.id.btnTransfer);
        settlementLayout = (LinearLayout) findViewById(R.id.settlementLayout);
        txtCreditAccount = (TextInputEditText) findViewById(R.id.txtCreditAccount);
        txtIFSCCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        txtBeneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        txtILUPIID = (TextInputLayout) findViewById(R.id.txtILUPIID);
        txtUPIID = (TextInputEditText) findViewById(R.id.txtUPIID);
        txtOTP = (TextInputEditText) findViewById(R.id.txtOTP);
        txtILOTP = (TextInputLayout) findViewById(R.id.txtILOTP);
        txtRemark = (TextInputEditText) findViewById(R.id.txtRemark);
        txtBank = (TextInputEditText) findViewById(R.id.txtBank);
        bankLayout = (LinearLayout) findViewById(R.id.bankLayout);
        TextInputLayout txtIpAmount = (TextInputLayout) findViewById(R.id.txtIpAmount);

        // AllCaps uppercases the IFSC as it is typed, and LengthFilter stops input at 11
        // characters.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Choosing UPI hides the bank details and shows the UPI ID field; any other mode does the
        // reverse.
        txtTransactionMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String transactionMode = txtTransactionMode.getAdapter().getItem(position).toString();
                if (transactionMode.equals(getResources().getString(R.string.upi))) {
                    bankLayout.setVisibility(View.GONE);
                    txtILUPIID.setVisibility(View.VISIBLE);
                } else {
                    bankLayout.setVisibility(View.VISIBLE);
                    txtILUPIID.setVisibility(View.GONE);
                }
            }
        });

        // The screen starts in the OTP step with the form hidden until the settings reply decides
        // the flow.
        btnSendOTP.setVisibility(View.VISIBLE);
        btnTransfer.setVisibility(View.GONE);
        settlementLayout.setVisibility(View.GONE);
        txtILUPIID.setVisibility(View.GONE);
        txtILOTP.setVisibility(View.GONE);

        ViewUtils.setViewTags(btnSendOTP, btnTransfer);
        // Settings are fetched with an empty body; the reply chooses between the OTP step and
        // direct transfer in onResponse.
        requestType = TYPE_INIT;
        new ApiRequest(this, this, ApiUrls.AEPS_SETTLEMENT_SETTINGS, new HashMap<>(), this, true).execute();

        Intent intent = getIntent();
        // A passed beneficiary pre-fills and locks name, IFSC, account and bank. The user can then
        // change only the mode, amount, UPI ID, remark and OTP.
        if (intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            txtIFSCCode.setText(beneficiary.getIfsc_code());
            txtCreditAccount.setText(beneficiary.getAccount_number());
            txtBank.setText(beneficiary.getBank_name());
            txtBeneficiaryName.setEnabled(false);
            txtIFSCCode.setEnabled(false);
            txtCreditAccount.setEnabled(false);
            txtBank.setEnabled(false);
            // upi_status is read here, before the mode list below is built, so it decides whether
            // UPI is offered at all.
            if (intent.hasExtra("upi_status")) {
                upiEnabled = intent.getBooleanExtra("upi_status", false);
            }
        }

        ArrayList<String> transactionModes = new ArrayList<>();
        transactionModes.add(getResources().getString(R.string.imps));
        transactionModes.add(getResources().getString(R.string.neft));
        transactionModes.add(getResources().getString(R.string.rtgs));
        if (upiEnabled) {
            transactionModes.add(getResources().getString(R.string.upi));
        }

        // The list item layout must contain a view with id txt, because the adapter writes each
        // label into it.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, transactionModes);
        txtTransactionMode.setAdapter(adapter);
        // Location is requested on every creation, so the fix can arrive while the user fills in
        // the form.
        requestLocationPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9874 is the PIN screen. The transfer is posted only when it returns
        // RESULT_OK with Status true, so cancelling the PIN sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                // Coordinates are formatted with exactly four decimals before encryption: 12.9
                // becomes "12.9000" and 77.59461 becomes "77.5946".
                DecimalFormat df = new DecimalFormat();
                df.setMinimumFractionDigits(4);
                df.setMaximumFractionDigits(4);

                HashMap<String, String> postData = new HashMap<>();
                postData.put("txn_mode", AppUtils.encryptAes(getTransactionModeCode().toString()));
                FormInputHelper.putFieldValue(txtAmount, postData, "amount");
                FormInputHelper.putFieldValue(txtCreditAccount, postData, "credit_account");
                FormInputHelper.putFieldValue(txtIFSCCode, postData, "ifsc_code");
                FormInputHelper.putFieldValue(txtBeneficiaryName, postData, "bene_name");
                postData.put("bank_name", AppUtils.encryptAes(txtBank.getText().toString().trim()));

                // For non-UPI modes, upi_mode and vpa are still sent, each as an encrypted empty
                // string.
                String upiMode = "", upiId = "";
                if (getTransactionModeCode().compareTo(constants.TransferMode.UPI) == 0) {
                    upiMode = "VPA";
                    upiId = FormInputHelper.getFieldText(txtUPIID);
                }
                postData.put("upi_mode", AppUtils.encryptAes(upiMode));
                postData.put("vpa", AppUtils.encryptAes(upiId));
                postData.put("latitude", AppUtils.encryptAes(df.format(latitude)));
                postData.put("longitude", AppUtils.encryptAes(df.format(longitude)));
                postData.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(this)));
                FormInputHelper.putFieldValue(txtRemark, postData, "remark");
                // The OTP is sent only when the OTP step ran; otherwise an empty value goes in its
                // place.
                postData.put("otp", AppUtils.encryptAes(otpRequired ? FormInputHelper.getFieldText(txtOTP) : ""));

                requestType = TYPE_TRANSFER;
                new ApiRequest(this, this, ApiUrls.AEPS_SETTLEMENT_TRANSFER, postData, this, true).execute();
            }
        } else if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
