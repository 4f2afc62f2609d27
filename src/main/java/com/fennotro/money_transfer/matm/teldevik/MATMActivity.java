/*
 * Runs one Micro ATM balance-enquiry or cash-withdrawal request, from form entry to receipt.
 * onCreate reads the service code from the launching intent and at once starts the location chain:
 * permission request, settings check, then a single location update that fills latitude and
 * longitude. onProceedClick refuses to continue while both coordinates are still 0.0. Otherwise it
 * validates the form, obtains Bluetooth permissions on Android 12 and later, and asks the server
 * for credentials. The credentials callback startTeldevikHost launches HostActivity with request
 * code 999. onActivityResult handles request code 100 (location settings resolution) and 999 (SDK
 * result), and opens MATMReceipt only when the SDK reports success.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.teldevik.microatmlib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.WebViewActivity;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.matm.MATMReceipt;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.MessageType;
import app.network.ViewUtils;

import callback.MATMCredentialsListener;


import java.util.ArrayList;
import java.util.HashMap;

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
 * Micro ATM (MATM) transaction screen.
 *
 * <p>The activity collects the inputs required to initiate a MATM
 * transaction (service type, amount, device, remark, mobile number and T&amp;C
 * acknowledgement), fetches the current location, requests the MATM
 * credentials from the server and then launches the Teldevik MATM SDK
 * through {@link HostActivity} so the device + card interaction can occur
 * inside the Teldevik UI.
 *
 * <p>After the Teldevik host returns, a successful result is forwarded to
 * {@link MATMReceipt}.</p>
 */
public class MATMActivity extends AppCompatActivity implements MATMCredentialsListener {

    /** "BE" for balance enquiry, "CW" for cash withdrawal. */
    public String service = "";

    /** Parent layout of the amount field, hidden for balance enquiry. */
    public LinearLayout amountView;
    /** Editable amount field (hidden for balance enquiry). */
    public TextInputEditText txtAmount;
    /** POS-device selection chips. */
    public ChipGroup chipGroup;
    /** Primary "Proceed" CTA. */
    public Button btnProceed;
    /** Free-text remark forwarded to the SDK. */
    public TextInputEditText txtRemark;
    /** 10-digit customer mobile number. */
    public TextInputEditText txtMobileNumber;
    /** Acknowledgement checkbox for the T&C text. */
    public CheckBox termsView;
    /** Request code used when asking for the Bluetooth permissions. */
    public Integer bluetoothRequestCode = 102;
    /** Request code used when asking for foreground location permission. */
    public Integer locationRequestCode = 101;
    /** GPS fix captured on entry, forwarded to the Teldevik SDK. */
    public Double longitude, latitude = longitude = 0.0;
    /** Location client used during the one-shot fix-fetch flow. */
    public FusedLocationProviderClient mFusedLocationProviderClient;
    /** One-shot location callback that resolves the lat/long fix. */
    public LocationCallback mLocationCallback;

    /**
     * Requests ACCESS_FINE_LOCATION permission when not already granted;
     * otherwise the location fetch is started.
     */
    public final void getLocationPermission() {
        // Without the fine-location grant, the request is made and the flow resumes in
        // onRequestPermissionsResult under locationRequestCode 101. When the grant already exists,
        // the settings check starts right away.
        if (ContextCompat.checkSelfPermission(MATMActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(MATMActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            } else {
                ActivityCompat.requestPermissions(MATMActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
            }
        } else {
            requestLocationSettings();
        }
    }


    /**
     * Checks the location settings, requests location updates and stores the
     * first resolved latitude/longitude in {@link #longitude} / {@link #latitude}.
     *
     * <p>If the settings check fails, the failure is handled by
     * {@link #handleGpsError(Exception)}.</p>
     */
    public final void requestLocationSettings() {

        // This method runs again after a permission grant or a settings resolution, so any earlier
        // callback is detached first to keep a single listener active.
        if (mFusedLocationProviderClient != null && mLocationCallback != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }

        // A fresh client and callback are built on every call, and both are kept in fields so that
        // onDestroy and the next call can remove the callback.
        mFusedLocationProviderClient = new FusedLocationProviderClient(MATMActivity.this);

        SettingsClient client = new SettingsClient(MATMActivity.this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // getLastLocation returns the most recent fix in the delivered batch, which can be
                // null.
                Location location = locationResult.getLastLocation();
                // Unsubscribing inside the first callback makes the request one-shot: only the
                // first delivered result is used and later updates stop.
                mFusedLocationProviderClient.removeLocationUpdates(this)
                        .addOnCompleteListener(MATMActivity.this, new LocationUpdatesRemovalListener(MATMActivity.this));

                // Storing the fix here is what lets onProceedClick pass its location check, which
                // treats latitude and longitude both equal to 0.0 as no fix. A null fix leaves the
                // previous values, initially 0.0, in place.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MATMActivity.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // High-accuracy request asking for updates every 10 000 ms and at most every 5 000 ms. The
        // same request object is used for the settings check and for the actual updates, so the
        // check validates exactly what is later requested.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> list = new ArrayList<>();
        list.add(locationRequest);

        // Updates are requested only after the device's location settings satisfy this request; a
        // failed check goes to handleGpsError instead.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(list).build());
        task.addOnSuccessListener(MATMActivity.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object locationSettingsResponse) {
                // Looper.myLooper() delivers onLocationResult on the thread running this listener;
                // activity-scoped task listeners run on the main thread, so the coordinate fields
                // are written there.
                mFusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(MATMActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                handleGpsError(exception);
            }
        });
    }

    /**
     * Inspects the GPS API failure code and surfaces the appropriate
     * "please enable GPS" prompt or starts the system-managed resolution flow.
     *
     * @param e exception surfaced by the asynchronous GPS check
     */
    private void handleGpsError(Exception e) {
        // Only two status codes are acted on; any other ApiException status falls through the
        // switch with no message and no location request.
        switch (((ApiException) e).getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ResolvableApiException rae = (ResolvableApiException) e;
                    // The system settings dialog answers through onActivityResult with request
                    // code 100: RESULT_OK restarts requestLocationSettings and RESULT_CANCELED
                    // reopens enableLocation.
                    rae.startResolutionForResult(MATMActivity.this, 100);
                } catch (IntentSender.SendIntentException sie) {
                    AppUtils.showToast(MATMActivity.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                }
                break;

            // This status means the settings cannot be fixed through a dialog, so only a warning
            // is shown and the coordinates stay unset.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                AppUtils.showToast(MATMActivity.this, MessageType.WARNING, errorMessage);
                break;
        }
    }

    /**
     * Displays the "please enable location" dialog that asks for the
     * location permission again when the user opts in.
     */
    public final void enableLocation() {
        // Cancelable dialog whose only button restarts the permission check. Together with
        // onRequestPermissionsResult and the settings resolution, it forms a retry loop that ends
        // when a fix is obtained or the user dismisses it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MATMActivity.this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getLocationPermission();
            }
        });
        Dialog dialog = alertDialogBuilder.create();
        // Any exception from show(), such as one raised when the activity window is already gone,
        // is printed and otherwise ignored.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form and, once the Bluetooth permissions are granted,
     * requests the MATM credentials.
     *
     * @param v unused
     */
    public void onProceedClick(View v) {
        // Unparseable or empty text becomes 0.0. For example, "12.5" parses to 12.5, while "" or
        // "abc" fall back to 0.0 and then fail the cash-withdrawal amount check below.
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        Boolean isValidate = false;
        // Checks run in a fixed order and stop at the first failure, so one error is shown per
        // tap: location fix, mobile number present, length of 10, amount (CW only), device chip,
        // remark, terms.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValidate = false;
            enableLocation();
        } else if (FormInputHelper.textEquals(txtMobileNumber, "")) {
            isValidate = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (FormInputHelper.getTextLength(txtMobileNumber) == 10 && FormInputHelper.hasText(txtMobileNumber)) {
            if (service.equals("CW") && amount.compareTo(0.0) <= 0) {
                isValidate = false;
                txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                txtAmount.requestFocus();
            } else if (chipGroup.getCheckedChipId() == -1) {
                isValidate = false;
                AppUtils.showToast(MATMActivity.this, MessageType.WARNING, getResources().getString(R.string.please_select_device));
            } else if (FormInputHelper.textEquals(txtRemark, "")) {
                isValidate = false;
                txtRemark.setError(getResources().getString(R.string.please_enter_remark));
                txtRemark.requestFocus();
            } else if (!termsView.isChecked()) {
                isValidate = false;
                AppUtils.showToast(MATMActivity.this, MessageType.WARNING, getResources().getString(R.string.please_check_terms_and_conditions));
            } else {
                isValidate = true;
            }
        } else {
            isValidate = false;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
            txtMobileNumber.requestFocus();
        }

        if (isValidate) {
            // From Android 12 (API 31), Bluetooth scanning and connecting need runtime
            // permissions; older versions go straight to the credentials request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(MATMActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
                    // Both permissions are requested together. The answer arrives under
                    // bluetoothRequestCode 102, where only the first entry (BLUETOOTH_SCAN)
                    // decides whether fetchMATMCredentials runs.
                    ActivityCompat.requestPermissions(MATMActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, bluetoothRequestCode);
                } else {
                    fetchMATMCredentials();
                }
            } else {
                fetchMATMCredentials();
            }
        }
    }

    /**
     * Starts the Teldevik MATM SDK host activity with the received
     * credentials and the user's inputs.
     *
     * @param partnerId    the Teldevik partner id
     * @param apiKey       the Teldevik API key
     * @param merchantCode the merchant code, also used as sub-merchant id
     */
    @Override
    public void startTeldevikHost(String partnerId, String apiKey, String merchantCode) {
        // The reference number is the current user id, the letter Q and the epoch time in
        // milliseconds. For user id 42 this gives "42Q" followed by the millisecond count, so two
        // requests by one user differ unless they start in the same millisecond.
        String refNo = AppUtils.currentUser.getId() + "Q" + System.currentTimeMillis();

        Intent intent = new Intent(MATMActivity.this, HostActivity.class);
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("apiKey", apiKey);
        intent.putExtra("merchantCode", merchantCode);
        intent.putExtra("transactionType", service);
        // Balance enquiry always sends "0" whatever the hidden amount field holds; other services
        // send the trimmed text as typed, not the parsed Double from onProceedClick.
        intent.putExtra("amount", service.equals("BE") ? "0" : FormInputHelper.getTrimmedText(txtAmount));
        FormInputHelper.putEditTextExtra(txtRemark, intent, "remarks");
        intent.putExtra("mobileNumber", txtMobileNumber.getText().toString().trim());
        intent.putExtra("referenceNumber", refNo);
        // Coordinates travel as strings made by Double.toString, for example 19.076 becomes
        // "19.076".
        intent.putExtra("latitude", latitude.toString());
        intent.putExtra("longitude", longitude.toString());
        // The merchant code is reused as the sub-merchant id.
        intent.putExtra("subMerchantId", merchantCode);
        // The manufacturer id is 1 when the chip1 chip is checked and 2 for any other checked
        // chip; validation has already ensured that one is checked.
        intent.putExtra("deviceManufacturerId", (chipGroup.getCheckedChipId() == R.id.chip1) ? 1 : 2);
        // Request code 999 is what onActivityResult matches to read the SDK outcome.
        startActivityForResult(intent, 999);
    }

    /** Requests the MATM credentials from the server. */
    public final void fetchMATMCredentials() {
        // This activity implements MATMCredentialsListener, whose startTeldevikHost launches the
        // SDK host.
        new u9_2(this, this, ApiUrls.MATM_CREDENTIALS, new HashMap(), this, Boolean.TRUE, 8).f();
    }

    /**
     * Binds the form views, sets up the screen for the requested service and starts location
     * acquisition at once, so a fix can arrive while the user fills in the form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmactivity);
        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = findViewById(R.id.amountView);
        txtAmount = findViewById(R.id.txtAmount);
        chipGroup = findViewById(R.id.chip_group);
        btnProceed = findViewById(R.id.btnProceed);
        txtRemark = findViewById(R.id.txtRemark);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        termsView = findViewById(R.id.cbTerms);

        Intent intent = getIntent();
        // Without the MATMService extra, service stays "". The generic title remains, the amount
        // field stays visible, and the amount check in onProceedClick is skipped because it
        // applies only to "CW".
        if (intent.hasExtra("MATMService")) {
            service = intent.getStringExtra("MATMService");
            if (service.equals("BE")) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                // Hiding the amount row for balance enquiry matches startTeldevikHost, which sends
                // "0" as the amount for "BE".
                amountView.setVisibility(View.GONE);
            } else if (service.equals("CW")) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }
        }

        ViewUtils.applyStyle(btnProceed);

        getLocationPermission();

        // The linked phrase is chosen by saved language: "hi" and "mr" get their own wording and
        // any other language gets the English text. The phrase is handed to setClickableLinks
        // together with the handler that opens the terms page.
        String termsConditions = "Terms and Conditions";
        if (AppUtils.getSavedLanguage(MATMActivity.this).equals("hi")) {
            termsConditions = "नियम और शर्तों";
        } else if (AppUtils.getSavedLanguage(MATMActivity.this).equals("mr")) {
            termsConditions = "अटी व शर्तीं";
        }
        AppUtils.setClickableLinks(termsView, new Pair[]{new Pair<>(termsConditions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MATMActivity.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.termsAndConditionsUrl);
                startActivity(intent);
            }
        })});
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Detaches the location callback if the one-shot fix never arrived, so updates do not
        // continue after the activity is gone.
        if (mFusedLocationProviderClient != null && mLocationCallback != null) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch reads only grantResults[0]; an empty array, which the platform delivers when
        // the request is interrupted, counts as a denial.
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationSettings();
            } else {
                // A denied location permission reopens the explanation dialog, whose button asks
                // for it again.
                enableLocation();
            }
        } else if (requestCode == bluetoothRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchMATMCredentials();
            } else {
                // Nothing proceeds after a Bluetooth denial; the user has to tap Proceed again to
                // be asked once more.
                AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the settings-resolution code passed in handleGpsError; result codes other than OK
        // and CANCELED are ignored.
        if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    requestLocationSettings();
                    break;
                case RESULT_CANCELED:
                    enableLocation();
                    break;
            }
        } else if (requestCode == 999) {
            // A cancelled SDK activity or a null result intent leaves the form open with no
            // message.
            if (resultCode == RESULT_OK && data != null) {
                // The SDK returns its fields as flat extras, with "data:"-prefixed keys for
                // transaction details; a missing status reads as false and is handled as a
                // failure.
                boolean status = data.getBooleanExtra("status", false);
                int response = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");
                String dataResponse = data.getStringExtra("data:response");

                String transAmount = data.getStringExtra("data:transAmount");
                String balAmount = data.getStringExtra("data:balAmount");
                String bankRrn = data.getStringExtra("data:bankRrn");
                String txnId = data.getStringExtra("data:txnid");
                String transType = data.getStringExtra("data:transType");
                String bankType = data.getStringExtra("data:type");
                String cardNumber = data.getStringExtra("data:cardNumber");
                String cardType = data.getStringExtra("data:cardType");
                String terminalId = data.getStringExtra("data:terminalId");
                String bankName = data.getStringExtra("data:bankName");

                if (status) {
                    AppUtils.showToast(MATMActivity.this, MessageType.SUCCESS, message);

                    // Copies the SDK values under the receipt keys, for example data:balAmount
                    // becomes BalAmount. These are the same keys MATMTransactionHistoryDetails
                    // uses when it opens MATMReceipt.
                    Intent intent = new Intent(MATMActivity.this, MATMReceipt.class);
                    intent.putExtra("SERVICE", service);
                    intent.putExtra("status", status);
                    intent.putExtra("message", message);
                    intent.putExtra("TransAmount", transAmount);
                    intent.putExtra("BalAmount", balAmount);
                    intent.putExtra("BankRrn", bankRrn);
                    intent.putExtra("TxnId", txnId);
                    intent.putExtra("TransType", transType);
                    intent.putExtra("Type", bankType);
                    intent.putExtra("CardNumber", cardNumber);
                    intent.putExtra("CardType", cardType);
                    intent.putExtra("TerminalId", terminalId);
                    intent.putExtra("BankName", bankName);
                    startActivity(intent);
                    // Finishing removes the completed form from the back stack, so leaving the
                    // receipt does not return to it.
                    finish();
                } else {
                    // On failure the SDK message is shown and the form stays filled in, ready for
                    // another attempt.
                    AppUtils.showToast(MATMActivity.this, MessageType.WARNING, message);
                }
            }
        }
    }
}
