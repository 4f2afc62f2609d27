/*
 * Lets the user pick one banking service (money transfer, AEPS or micro ATM) and ask for it to be
 * activated. onCreate hides radios for services that are switched off, or that the calling screen
 * excluded, and fetches activation charges; onResponse writes those charges into the radio labels.
 * It also starts a location flow that records a single fix into latitude and longitude. Proceed
 * checks that a service is selected and that KYC is at tier two, then submits; otherwise a dialog
 * sends the user to the profile screen. onResult opens MoneyTransferRequest, and onboardUser
 * launches HostActivity with code 999, whose successful result resubmits the request.
 */
package com.fennotro.money_transfer;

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
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.internal.firebase_auth_api.t9_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.teldevik.onboardinglib.activities.HostActivity;
import com.fennotro.AppConfig;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.edigital_pe.R;
import com.fennotro.profile.ProfileNew;


import java.util.ArrayList;
import java.util.HashMap;



import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ResultListener;
import app.network.TierLevel;
import app.network.ViewType;
import app.network.ViewUtils;

import onboarding.OnboardingListener;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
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

public class MoneyTransferInstructions extends AppCompatActivity implements ResponseListener2, ResultListener, OnboardingListener {

    public TextView instructionsText, termsLink;
    public Button proceedButton, backButton;
    public RadioButton dmtRadio, aepsRadio, matmRadio;
    /**
     * requestType holds the ViewType code of the chosen service and is sent on to
     * MoneyTransferRequest; 0 means none has been chosen yet. permissionRequestCode must match the
     * check in onRequestPermissionsResult.
     */
    public Integer requestType = 0, permissionRequestCode = 101;
    /**
     * Created in startLocationUpdates; it removes itself after the first result.
     */
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    /**
     * These stay 0.0 until a fix arrives, so onboardUser sends "0.0" if it runs before then.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * If fine location is already granted, updates start at once; otherwise the answer comes back
     * through onRequestPermissionsResult with code 101.
     */
    public final void requestLocationPermission() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {

            boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

            if (shouldShow) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Takes one location fix. The location settings are checked first, updates are registered only
     * if that check succeeds, and the callback unregisters itself when its first result arrives.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        final LocationRequest request = new LocationRequest();
        // Intervals are in milliseconds: 10 s normally and no faster than 5 s.
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A new client replaces the field on every call, and the callback reads the field, so it
        // removes updates from the latest client.
        locationClient = new FusedLocationProviderClient(this);

        SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                // Updates are removed on the first result, so only one fix is recorded; the
                // removal task reports to LocationUpdatesRemovalListener.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(MoneyTransferInstructions.this, new LocationUpdatesRemovalListener(MoneyTransferInstructions.this));
                // A null fix keeps the previous coordinates (0.0 at first) and only shows an error
                // toast.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(MoneyTransferInstructions.this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(request);

        Task<LocationSettingsResponse> locationSettingsResponseTask =
                settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build());
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {

                // Task listeners tied to an activity run on the main thread, so updates are
                // delivered on the main looper.
                locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });

        // Only the two status codes below get any feedback; other failures are ignored. The system
        // resolution dialog is started with request code 100, which onActivityResult handles by
        // starting location updates again once the user accepts.
        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(MoneyTransferInstructions.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showToast(MoneyTransferInstructions.this, MessageType.INFO, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(MoneyTransferInstructions.this, MessageType.ERROR, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Shown when the permission is denied. Its positive button asks again, so the user can go
     * round deny, dialog, request more than once. If they cancel the dialog, the coordinates stay
     * at 0.0. A failure in show() is only printed.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialogBuilder.setPositiveButton(R.string.enable_location, (dialog, id) -> {
            requestLocationPermission();
        });
        Dialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At least one visible radio must be checked. Hidden radios are unchecked in onCreate, so they
     * never count here. KYC passes only if its status string equals TIER_TWO's string form.
     */
    public void onProceedClick(View view) {
        if (dmtRadio.isChecked() || aepsRadio.isChecked() || matmRadio.isChecked()) {
            if (AppUtils.currentUser.getKyc_status().equals(TierLevel.TIER_TWO.toString())) {
                submitRequest();
            } else {
                String title = getResources().getString(R.string.kyc_not_verified);
                String message = getResources().getString(R.string.kyc_not_verified_msg);
                String yes = getResources().getString(R.string.upload_kyc);
                AbstractDialog.OnClickListener yesCallback = new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface view, int id) {
                        ((AbstractDialog) view).dismiss();
                        // The activity finishes before ProfileNew starts, so this screen is not
                        // left in the back stack.
                        finish();
                        Intent intent = new Intent(MoneyTransferInstructions.this, ProfileNew.class);
                        // Checks run in the order DMT, AEPS, micro ATM, the same as in
                        // submitRequest. For example, with AEPS checked, requestType becomes
                        // ViewType.VIEW_TWO.
                        if (dmtRadio.isChecked()) {
                            requestType = ViewType.VIEW_ONE;
                        } else if (aepsRadio.isChecked()) {
                            requestType = ViewType.VIEW_TWO;
                        } else if (matmRadio.isChecked()) {
                            requestType = ViewType.VIEW_SIX;
                        }
                        // ProfileNew gets a flag plus the chosen service code, so it knows which
                        // service prompted the KYC step.
                        intent.putExtra("is_kyc_view", true);
                        intent.putExtra("request_type", requestType);
                        startActivity(intent);
                    }
                };

                DialogButton yesButton = new DialogButton(yes, R.drawable.ic_baseline_check_30, yesCallback);

                String no = getResources().getString(R.string.cancel);
                AbstractDialog.OnClickListener noCallback = new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface view, int id) {
                        ((AbstractDialog) view).dismiss();
                    }
                };

                DialogButton noButton = new DialogButton(no, R.drawable.ic_baseline_close_24, noCallback);

                ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, yesButton, noButton, -111, null);
                dialog.show();
            }
        } else {
            // Reached when no visible radio is checked; focus goes to the DMT radio.
            AppUtils.showToast(MoneyTransferInstructions.this, MessageType.ERROR, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
            dmtRadio.requestFocus();
        }
    }

    /**
     * Maps the checked radio to its ViewType code, AES-encrypts that code's string form with
     * AppUtils.encryptAes, and sends it under "request_type". This activity is passed in as
     * context and listener. If nothing is checked (possible only through onActivityResult), the
     * last requestType is reused. Example: micro ATM checked gives VIEW_SIX, whose string is
     * encrypted.
     */
    public final void submitRequest() {
        HashMap<String, String> request = new HashMap<String, String>();

        if (dmtRadio.isChecked()) {
            requestType = ViewType.VIEW_ONE;
        } else if (aepsRadio.isChecked()) {
            requestType = ViewType.VIEW_TWO;
        } else if (matmRadio.isChecked()) {
            requestType = ViewType.VIEW_SIX;
        }
        request.put("request_type", AppUtils.encryptAes(requestType.toString()));
        t9_2 backgroundTask = new t9_2(this, this, request, this, true);
        backgroundTask.a();
    }

    /**
     * Error responses are ignored and the labels keep their layout text. "dmt_activation" and
     * "pan_verification" are read first with getString. If either is missing, the JSONException is
     * caught and printed before any label changes.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String money_transfer_charges = jsonObject.getString("dmt_activation");
                String chequeText = jsonObject.getString("pan_verification");

                // AEPS charges are optional; without the key the AEPS label keeps its layout text.
                if (jsonObject.has("aeps_activation")) {
                    String aeps_charge_string = jsonObject.getString("aeps_activation");
                    aepsRadio.setText(getResources().getString(R.string.aadhaar_enabled_payment_system) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + aeps_charge_string + ")");
                }
                // "paypsrint_matm" takes priority over "teldevik_matm"; if both are present, only
                // the first is used.
                if (jsonObject.has("paypsrint_matm")) {
                    String teldevik_charge_string = jsonObject.getString("paypsrint_matm");
                    matmRadio.setText(getResources().getString(R.string.micro_atm) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + teldevik_charge_string + ")");
                } else if (jsonObject.has("teldevik_matm")) {
                    String teldevik_charge_string = jsonObject.getString("teldevik_matm");
                    matmRadio.setText(getResources().getString(R.string.micro_atm) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + teldevik_charge_string + ")");
                }
                // Each label has the form "<service> (<charges>: <rupee> <value>)". For example, a
                // dmt_activation of "500" gives "<domestic_money_transfer> (<charges>: <rupee>
                // 500)".
                dmtRadio.setText(getResources().getString(R.string.domestic_money_transfer) + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + money_transfer_charges + ")");
                // The pan_verification value fills the placeholder in the dmt_inst_2 format
                // string.
                instructionsText.setText(getResources().getString(R.string.dmt_inst_2, chequeText));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A success, or a failure whose message equals ALREADY_REQUESTED's string, opens
     * MoneyTransferRequest. Any other failure returns without action.
     */
    @Override
    public void onResult(boolean isSuccess, String message) {

        Intent intent;
        if (isSuccess) {
            // This screen finishes first, so Back from the request screen does not return here.
            finish();
            intent = new Intent(this, MoneyTransferRequest.class);
        } else {
            if (message.equals(RequestTypes.ALREADY_REQUESTED.toString())) {
                finish();
                intent = new Intent(this, MoneyTransferRequest.class);
            } else {
                return;
            }
        }
        // The server message and the requestType of the last submission go along as extras.
        intent.putExtra("Response", message);
        intent.putExtra("RequestType", requestType);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 999 is the HostActivity started by onboardUser. When it returns OK with status
        // true, the user sees its message and the activation request is sent again.
        if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean status = data.getBooleanExtra("status", false);
                Integer response = data.getIntExtra("response", 0);
                String message = data.getStringExtra("message");

                if (status) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    submitRequest();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            startLocationUpdates();
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Binds views, sets which radios are visible, builds the terms link, requests activation
     * charges, and asks for location last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);
        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView titleText = findViewById(R.id.text1);
        instructionsText = findViewById(R.id.text2);
        termsLink = findViewById(R.id.text3);
        proceedButton = findViewById(R.id.btnProceed);
        dmtRadio = findViewById(R.id.cbDMT);
        aepsRadio = findViewById(R.id.cbAEPS);
        backButton = findViewById(R.id.btnBack);
        matmRadio = findViewById(R.id.cbMATM);

        // Each service shows if any of its status keys is enabled. A hidden radio is also
        // unchecked, so onProceedClick and submitRequest cannot pick it.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatusList)) {
            dmtRadio.setVisibility(View.VISIBLE);
        } else {
            dmtRadio.setChecked(false);
            dmtRadio.setVisibility(View.GONE);
        }
        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatusList) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatusList)) {
            aepsRadio.setVisibility(View.VISIBLE);
        } else {
            aepsRadio.setChecked(false);
            aepsRadio.setVisibility(View.GONE);
        }
        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatusList)) {
            matmRadio.setVisibility(View.VISIBLE);
        } else {
            matmRadio.setChecked(false);
            matmRadio.setVisibility(View.GONE);
        }

        Intent intent = getIntent();

        // These extras come from MoneyTransferRequest's buttons. Because of the else-if chain,
        // only the first extra present is read, and a true value hides the other two radios.
        // Example: AEPSStatus true leaves only the AEPS radio, if the service status allowed it.
        if (intent.hasExtra("DMTStatus")) {
            if (Boolean.valueOf(intent.getBooleanExtra("DMTStatus", false))) {
                aepsRadio.setChecked(false);
                aepsRadio.setVisibility(View.GONE);
                matmRadio.setChecked(false);
                matmRadio.setVisibility(View.GONE);
            }
        } else if (intent.hasExtra("AEPSStatus")) {
            if (Boolean.valueOf(intent.getBooleanExtra("AEPSStatus", false))) {
                dmtRadio.setChecked(false);
                dmtRadio.setVisibility(View.GONE);
                matmRadio.setChecked(false);
                matmRadio.setVisibility(View.GONE);
            }
        } else if (intent.hasExtra("MATMStatus")) {
            if (Boolean.valueOf(intent.getBooleanExtra("MATMStatus", false))) {
                dmtRadio.setChecked(false);
                dmtRadio.setVisibility(View.GONE);
                aepsRadio.setChecked(false);
                aepsRadio.setVisibility(View.GONE);
            }
        }

        // The label text is picked by the saved language code ("hi", "mr", otherwise English)
        // rather than taken from a string resource.
        String termsAndConditions = "";
        if (AppUtils.getSavedLanguage(this).equals("hi")) {
            termsAndConditions = "नियम और शर्तें";
        } else if (AppUtils.getSavedLanguage(this).equals("mr")) {
            termsAndConditions = "अटी व नियम";
        } else {
            termsAndConditions = "Terms & Conditions";
        }

        // Pairs the label with a click handler that opens WebViewActivity on the configured terms
        // URL.
        Pair<String, View.OnClickListener> termsOfUs = new Pair<>(termsAndConditions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoneyTransferInstructions.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        });

        AppUtils.setClickableLinks(termsLink, new Pair[]{termsOfUs});

        //// CALL API
        new ApiRequest(this, this, ApiUrls.ACTIVATION_CHARGES, new HashMap<String, String>(), this, true).execute();
        ViewUtils.setupButtons(proceedButton, backButton);
        // Location is requested after the charges call has started, so the permission prompt
        // appears over an already loading screen.
        requestLocationPermission();
    }

    /**
     * Only code 101 is handled. An empty grantResults, as when the request is interrupted, counts
     * as a denial and brings up the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * The Up arrow behaves like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Starts HostActivity with the given pId, pApiKey and mCode, the current user's mobile, firm
     * and email, and the recorded coordinates as strings. It uses request code 999, so
     * onActivityResult can resubmit when it succeeds.
     */
    @Override
    public void onboardUser(String pId, String pApiKey, String mCode) {
        Intent intent = new Intent(this, HostActivity.class);

        intent.putExtra("pId", pId);
        intent.putExtra("pApiKey", pApiKey);
        intent.putExtra("mCode", mCode);
        intent.putExtra("mobile", AppUtils.currentUser.getMobile());
        intent.putExtra("lat", latitude.toString());
        intent.putExtra("lng", longitude.toString());
        intent.putExtra("firm", AppUtils.currentUser.getBusiness_name());
        intent.putExtra("email", AppUtils.currentUser.getEmail());
        // Suppresses the transition animation when HostActivity opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, 999);
    }
}
