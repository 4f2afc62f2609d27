/*
 * Runs the eKYC flow: shows the user's Aadhaar, PAN, email and mobile, fetches the device location
 * once, and drives a two-step OTP verification against the server. onProfileLoaded either
 * redirects to profile editing when a value is blank or fills the form. onVerifyClick fetches the
 * public IP and posts the fields, coordinates and IP to the send-OTP endpoint; onVerifyOTPClick
 * then posts the OTP with the reference and hash from that first reply. Both requests share
 * onResponse, which tells them apart through pendingRequestType. Location permission and settings
 * prompts use request codes 12 and 1, answered in onRequestPermissionsResult and onActivityResult.
 */
package com.fennotro.profile;

import com.fennotro.AppConfig;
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.assetpacks.p0_2;
import com.mukesh.OtpView;
import com.fennotro.edigital_pe.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.ResponseListener2;
import app.network.TierLevel;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class EKYC extends AppCompatActivity implements MoneyTransferListener, ResponseListener2 {

    public TextInputEditText aadhaarField, panField, emailField, mobileField;
    public Button verifyButton, verifyOtpButton;

    @Override
    public void onProfileLoaded(Boolean granted) {
        if (granted) {
            if (AppUtils.currentUser.getAdhar_no().equals("") || AppUtils.currentUser.getPan_no().equals("") || AppUtils.currentUser.getEmail().equals("") || AppUtils.currentUser.getMobile().equals("")) {
                String title = getResources().getString(R.string.update_profile);
                AbstractDialog.OnClickListener callback = (dialog, which) -> {
                    ((AbstractDialog) dialog).dismiss();
                    Intent intent = new Intent(EKYC.this, ProfileNew.class);
                    startActivity(intent);
                    finish();
                };
                String positiveButtonText = getResources().getString(R.string.update_profile);
                DialogButton positiveButton = new DialogButton( positiveButtonText , R.drawable.ic_baseline_check_30, callback);

                AbstractDialog.OnClickListener negativeCallback = (dialog, which) -> {
                    ((AbstractDialog) dialog).dismiss();
                    finish();
                };
                String negativeButtonText = getResources().getString(R.string.cancel);
                DialogButton negativeButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeCallback);

                ConfirmDialog confirmDialog = new ConfirmDialog(this,title, "Please update for profile first before proceeding with eKYC verification.",false,positiveButton,negativeButton, -111, null);
                confirmDialog.show();
            }
            else{
                aadhaarField.setText(AppUtils.currentUser.getAdhar_no());
                panField.setText(AppUtils.currentUser.getPan_no());
                emailField.setText(AppUtils.currentUser.getEmail());
                mobileField.setText(AppUtils.currentUser.getMobile());

                if(AppUtils.currentUser.getEkyc_status().equals(TierLevel.TIER_TWO.toString())){
                    verifyButton.setVisibility(View.GONE);
                    eKycVerifiedText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static final int DEFAULT_RESULT_CODE = 0;

    public LinearLayout otpLayout;
    public TextView eKycVerifiedText;

    public OtpView otpView;
    /**
     * Tags the request in flight so onResponse knows how to parse the reply: 0 before any request,
     * then sendOtpRequestType or verifyOtpRequestType, set just before each ApiRequest runs; with
     * 0 every reply is ignored.
     */
    public Integer pendingRequestType = 0;
    public final Integer sendOtpRequestType = 1, verifyOtpRequestType = 2;
    /**
     * Filled from the data object of a successful send-OTP reply and sent back unchanged with the
     * OTP; they stay "" until that reply arrives.
     */
    public String otpReferenceId = "", otpHash = "";

    /**
     * Remain 0.0 until the first location fix, and whatever they hold when verify is pressed is
     * what gets sent.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);

        // getSupportActionBar() is used without a null check, so the theme must supply an action
        // bar.
        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aadhaarField = findViewById(R.id.txtAadharNumber);
        panField = findViewById(R.id.txtPANNumber);
        emailField = findViewById(R.id.txtEmailID);
        mobileField = findViewById(R.id.txtMobileNumber);

        verifyButton = findViewById(R.id.btnVerify);

        otpLayout = findViewById(R.id.otp_layout);
        otpView = findViewById(R.id.otp_view);
        verifyOtpButton = findViewById(R.id.btnVerifyOTP);

        eKycVerifiedText = findViewById(R.id.tveKYCVerified);

        // onResponse reveals the OTP area after a successful send, and onProfileLoaded shows the
        // label only for TIER_TWO users.
        otpLayout.setVisibility(View.GONE);
        eKycVerifiedText.setVisibility(View.GONE);

        ViewUtils.setupButtons(verifyButton, verifyOtpButton);

        new g8_2(EKYC.this, EKYC.this,  EKYC.this, true, 5).e();

        // Permission for fetching Location
        checkLocationPermission();
    }

    // Check permission and request if required
    public final void checkLocationPermission() {
        // Request code 12 links this request to its case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(EKYC.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EKYC.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(EKYC.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            // Permission already granted, start getting location
            startLocationUpdates();
        }
    }

    // Start fetching location updates
    public final void startLocationUpdates() {
        // A new client and callback are created on each call, including the retries from
        // onActivityResult and onRequestPermissionsResult; the callback reads the field, so it
        // removes updates from whichever client is current.
        fusedLocationClient = new FusedLocationProviderClient(EKYC.this);
        SettingsClient mSettingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Only the first delivered result is used, since updates are removed at once. If
                // that result has no location, the stored pair stays at its previous values, 0.0
                // at first, and no later fix arrives for this request.
                Location location = locationResult.getLastLocation();
                // Stop receiving location updates after the first location update
                Task<Void> task = fusedLocationClient.removeLocationUpdates(this);
                task.addOnCompleteListener(EKYC.this, new p0_2(EKYC.this));
                task.addOnSuccessListener(EKYC.this, new u5.b_2(EKYC.this));
                task.addOnFailureListener(EKYC.this, new u.c_2(EKYC.this));

                // Use the location
                if (location != null) {
                    // Store location
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(EKYC.this, MessageType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Asks for high-accuracy fixes every 10 s and no faster than every 5 s, though the
        // callback stops after the first. The same request is checked against device settings
        // before updates begin.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        // Initialize the LocationSettingsRequest
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        // Check location settings
        Task<LocationSettingsResponse> locationSettingsResponseTask = mSettingsClient.checkLocationSettings(locationSettingsRequest);

        // Add listener to handle the response of location settings check
        locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(Object locationSettingsResponse) {
                // Updates start only after the settings check succeeds; results are delivered on
                // the looper of the thread running this listener, the main thread for an
                // activity-scoped listener.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        // Add failure listener to handle location settings request failures
        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle failure
                int statusCode = ((ApiException) e).getStatusCode();
                // Status 6 launches the system resolution prompt with request code 1, answered in
                // onActivityResult; 8502 only shows the GPS message; any other code is ignored and
                // no location is fetched.
                switch (statusCode) {
                    case 6:
                        try {
                            // Open Settings Dialog
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(EKYC.this, 1);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(EKYC.this, MessageType.ALERT, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case 8502:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(EKYC.this, MessageType.ERROR, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Cancelable, so the user can dismiss it as well as retry the permission check.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EKYC.this);
        // The positive button restarts the chain at checkLocationPermission, which can lead back
        // to this dialog after another denial or cancel.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_login_into_app);
        alertDialogBuilder.setPositiveButton(R.string.enable_location, (dialog, which) -> checkLocationPermission());
        Dialog dialog = alertDialogBuilder.create();
        // A failure while displaying the dialog only prints the trace.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String responseCode, boolean isError) {
        if (!isError) {
            // Both steps expect JSON with "status" and "message", where "1" means success; a parse
            // failure only prints the trace and leaves the screen unchanged.
            if (pendingRequestType.compareTo(sendOtpRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(EKYC.this, MessageType.SUCCESS, message);

                        // The send step's data object must carry otpReferenceID and hash. Only
                        // here is the verify button swapped for the OTP area, so verification
                        // cannot start before a successful send.
                        JSONObject data = jsonObject.getJSONObject("data");
                        otpReferenceId = data.getString("otpReferenceID");
                        otpHash = data.getString("hash");

                        verifyButton.setVisibility(View.GONE);
                        otpLayout.setVisibility(View.VISIBLE);
                    } else {
                        AppUtils.showToast(EKYC.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequestType.compareTo(verifyOtpRequestType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(EKYC.this, MessageType.SUCCESS, message);
                        // A successful verification closes the screen; a failure keeps the OTP
                        // area so the code can be re-entered with the same reference and hash.
                        finish();
                    } else {
                        AppUtils.showToast(EKYC.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onVerifyClick(View view) {
        // The public IP is fetched first and the send-OTP request is built inside its success
        // listener, so no OTP request goes out when the IP lookup fails.
        RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.GET, AppConfig.PUBLIC_IP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Coordinates are formatted to exactly four decimals before encryption; in a
                // locale using a dot, 12.3456789 becomes "12.3457" and the untouched 0.0 becomes
                // "0.0000".
                DecimalFormat formatter = new DecimalFormat();
                formatter.setMinimumFractionDigits(4);
                formatter.setMaximumFractionDigits(4);

                HashMap<String, String> params = new HashMap<>();

                // Each field goes in through putEncodedText, while the coordinates and the trimmed
                // IP go through AppUtils.encryptAes directly.
                com.fennotro.FormInputHelper.putEncodedText(mobileField, params, "mobile");
                com.fennotro.FormInputHelper.putEncodedText(panField, params, "pan");
                com.fennotro.FormInputHelper.putEncodedText(emailField, params, "email");
                com.fennotro.FormInputHelper.putEncodedText(aadhaarField, params, "aadhaar");
                params.put("latitude", AppUtils.encryptAes(formatter.format(latitude)));
                params.put("longitude", AppUtils.encryptAes(formatter.format(longitude)));
                params.put("ip", AppUtils.encryptAes(response.trim()));

                // Set before execute() so onResponse parses the reply as the send step.
                pendingRequestType = sendOtpRequestType;

                ApiRequest apiRequest = new ApiRequest(EKYC.this, EKYC.this, ApiUrls.EKYC_SEND_OTP, params, EKYC.this, true);
                apiRequest.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast(EKYC.this, MessageType.ERROR, "Error fetching IP Address.");
            }
        });
        // 60-second timeout, no retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    public void onVerifyOTPClick(View view) {
        // Any OTP length other than 6, as FormInputHelper.getOtpLength counts it, is rejected with
        // a toast and no request is sent.
        if (com.fennotro.FormInputHelper.getOtpLength(otpView) == 6) {
            RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            Request<String> request = new StringRequest(Request.Method.GET, AppConfig.PUBLIC_IP_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    HashMap<String, String> params = new HashMap<>();
                    // Sends back the reference and hash saved from the send step, together with
                    // the trimmed OTP and a freshly fetched IP.
                    params.put("otpReferenceID", AppUtils.encryptAes(otpReferenceId));
                    params.put("hash", AppUtils.encryptAes(otpHash));
                    params.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
                    params.put("ip", AppUtils.encryptAes(response.trim()));

                    // Marks the reply as the verify step before the request runs.
                    pendingRequestType = verifyOtpRequestType;

                    ApiRequest apiRequest = new ApiRequest(EKYC.this, EKYC.this, ApiUrls.EKYC_VERIFY_OTP, params, EKYC.this, true);
                    apiRequest.execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showToast(EKYC.this, MessageType.ERROR, "Error fetching IP Address.");
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
            requestQueue.add(request);
        } else {
            AppUtils.showToast(EKYC.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from startResolutionForResult is handled: accepting the settings
        // change restarts location updates, cancelling shows the dialog, and other result codes do
        // nothing.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates(); // Retry fetching location
                        break;
                    case Activity.RESULT_CANCELED:
                        // Location services are still disabled, show dialog
                        showLocationDisabledDialog();
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 12 matches checkLocationPermission; an empty grantResults array, which Android
        // delivers when the request is interrupted, counts as a denial.
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates(); // Permission granted, start fetching location
                } else {
                    // Permission denied, handle it
                    showLocationDisabledDialog(); // Show dialog indicating that location services are disabled
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
