/*
 * Runs a six-page profile and KYC form. onProfileLoaded fills personal, address and identity
 * fields from AppUtils.currentUser. onNextClick and onPreviousClick check each page while showStep
 * redraws the progress bar, and onUpdateClick sends the profile as a Volley POST once validateForm
 * passes. Document images (Aadhaar front and back, PAN, photo, bank document) come either from
 * saved server files fetched by the five AsyncTask classes or from the camera or gallery through a
 * crop screen. The shared field uploadType records which document is being captured, and
 * requestType tells onResponse which request a reply belongs to. A single location fix, taken at
 * startup after permission and settings checks, fills latitude and longitude, which validateForm
 * requires to be non-zero.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.compat.AppGlobals;
import app.util.OperatorUtils;
import app.util.ValidationUtils;
import app.text.UnitFormatter;
import app.profile.DialogDismissListener;
import app.profile.IpFetchClickListener;
import app.profile.OtpVerifyClickListener;
import app.profile.Profile1DateSetListener;
import app.profile.ProfileDismissListener;
import listeners.ActivitySuccessListener;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.VolleyHelper;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.TierLevel;
import app.network.ViewUtils;
import app.activity.PermissionUtils;

/**
 * onProfileLoaded and onResponse are the callbacks this activity receives through the two listener
 * interfaces; the pincode watcher in onCreate passes the activity itself to ApiRequest, so lookup
 * replies come back to onResponse.
 */
public class Profile1 extends AppCompatActivity implements MoneyTransferListener, ResponseListener2 {
    /**
     * Tabs are added in onCreate in the order personal, address, KYC, so the indexes 0, 1 and 2
     * used by validateForm and onProfileLoaded refer to those panes.
     */
    public TabHost tabHost;
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pincodeInput, cityInput, districtInput, stateInput, countryInput, emailInput, mobileInput, aadharNumberInput, panNumberInput, talukaInput, businessNameInput, gstNumberInput;
    public TextInputLayout emailInputLayout;
    public Button updateButton, previousButton, nextButton;
    public ImageView aadharImageView, panImageView, photoImageView, aadharBackImageView, bankDocumentImageView, stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5, stepIcon6;
    public TextView locationText, timeText, pageNumberText, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5, stepLabel6, ekycVerifiedText;
    public LinearLayout aadharLayout, panLayout, photoLayout, aadharBackLayout, bankDocumentLayout, stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, stepLayout6;
    public View separator1, separator2, separator3, separator4, separator5;
    /**
     * The five lock flags are raised together in onProfileLoaded when the saved KYC status equals
     * TierLevel.TIER_TWO. pincodeLookupEnabled stays false until the saved profile has been copied
     * into the fields, so that copy does not fire a lookup. kycViewRequested holds the is_kyc_view
     * extra.
     */
    public Boolean aadharFrontLocked = false, panLocked = false, photoLocked = false, aadharBackLocked = false, bankDocumentLocked = false, pincodeLookupEnabled = false, kycViewRequested = false;
    /**
     * Names the document being captured, as one of the upload_* string resources. It is set by the
     * upload click handlers before any menu, camera or gallery step, read by launchCamera and
     * onActivityResult, and cleared to empty once a crop result arrives.
     */
    public String uploadType = "";
    /**
     * Tag for the reply onResponse expects next, compared against the three constants below. The
     * pincode watcher sets it to pincodeRequestType just before sending, and a reply whose tag
     * matches none of the three is ignored.
     */
    public Integer requestType = 0;
    public final Integer pincodeRequestType = 1, otpRequestType = 2, ekycRequestType = 3;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Coordinates of the last location fix; 0.0 for both means no fix has arrived, which
     * validateForm treats as missing location.
     */
    public Double longitude = 0.0, latitude = 0.0;
    public static final int zeroFlag = 0;
    /**
     * Held in a field so the eKYC success branch of onResponse can close the OTP dialog opened by
     * the OTP branch.
     */
    public AlertDialog otpDialog = null;

    /**
     * On a true status, copies the saved profile into the form, locks the KYC controls once the
     * KYC tier is reached, starts a download for each saved document file and may switch to the
     * KYC tab; a false status leaves the screen unchanged.
     */
    @Override
    public void onProfileLoaded(Boolean status) {
        if (status) {
            int type = 0;
            // A type that is missing or not numeric leaves type at 0, and codes outside 1 to 7
            // match no case, so the user type field is then set to empty text.
            try {
                type = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String userType = "";
            switch (type) {
                case 1:
                    userType = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    userType = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    userType = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    userType = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    userType = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    userType = getResources().getString(R.string.customer);
                    break;
                case 7:
                    userType = getResources().getString(R.string.api_user);
                    break;
            }

            userTypeInput.setText(userType);
            firstNameInput.setText(AppUtils.currentUser.getFname());
            lastNameInput.setText(AppUtils.currentUser.getLname());
            addressInput.setText(AppUtils.currentUser.getAddress());
            birthDateInput.setText(AppUtils.currentUser.getDob());
            pincodeInput.setText(AppUtils.currentUser.getPincode());
            cityInput.setText(AppUtils.currentUser.getCity());
            districtInput.setText(AppUtils.currentUser.getDist());
            stateInput.setText(AppUtils.currentUser.getState());
            // The country field is always set to India, whatever the saved profile holds.
            countryInput.setText("India");
            emailInput.setText(AppUtils.currentUser.getEmail());
            mobileInput.setText(AppUtils.currentUser.getMobile());
            aadharNumberInput.setText(AppUtils.currentUser.getAdhar_no());
            panNumberInput.setText(AppUtils.currentUser.getPan_no());
            talukaInput.setText(AppUtils.currentUser.getTaluka());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            gstNumberInput.setText(AppUtils.currentUser.getGst_number());
            // The server text "null" is treated as no value, so the labels keep whatever they held
            // instead of showing that word.
            if (!AppUtils.currentUser.getKyc_location().equals("null")) {
                locationText.setText(AppUtils.currentUser.getKyc_location());
            }
            if (!AppUtils.currentUser.getKyc_time().equals("null")) {
                timeText.setText(AppUtils.currentUser.getKyc_time());
            }
            // Raised only after pincodeInput has been filled above, so on the first load the
            // watcher in onCreate skips that programmatic fill and only later edits trigger a
            // lookup.
            pincodeLookupEnabled = true;

            // The verified label doubles as state: onNextClick reads its visibility to decide
            // whether page two still has to show the eKYC dialog.
            if (AppUtils.currentUser.getEkyc_status().equals(TierLevel.TIER_TWO.toString())) {
                ekycVerifiedText.setVisibility(View.VISIBLE);
            } else {
                ekycVerifiedText.setVisibility(View.GONE);
            }

            // At KYC tier two the Aadhaar and PAN number inputs are disabled, the five upload
            // placeholders hidden and the five image views made unclickable.
            if(AppUtils.currentUser.getKyc_status().equals(TierLevel.TIER_TWO.toString())){
                aadharFrontLocked = true;
                aadharNumberInput.setEnabled(false);
                aadharLayout.setVisibility(View.GONE);
                aadharImageView.setEnabled(false);

                aadharBackLocked = true;
                aadharNumberInput.setEnabled(false);
                aadharBackLayout.setVisibility(View.GONE);
                aadharBackImageView.setEnabled(false);

                panLocked = true;
                panNumberInput.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImageView.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImageView.setEnabled(false);

                bankDocumentLocked = true;
                bankDocumentLayout.setVisibility(View.GONE);
                bankDocumentImageView.setEnabled(false);
            }

            // For each non-blank saved file name, the placeholder is hidden first and the image is
            // downloaded from DOCUMENT_BASE_URL joined with that name; if the download fails, the
            // task shows the placeholder again. A blank name skips the download and leaves the
            // placeholder as it was.
            if(!AppUtils.currentUser.getAdhar_file().trim().equals("")){
                aadharLayout.setVisibility(View.GONE);
                new AadhaarImageTask().execute(AppConfig.DOCUMENT_BASE_URL + AppUtils.currentUser.getAdhar_file());
            }

            if(!AppUtils.currentUser.getAdhar_file_back().trim().equals("")){
                aadharBackLayout.setVisibility(View.GONE);
                new AadhaarBackImageTask().execute(AppConfig.DOCUMENT_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
            }

            if(!AppUtils.currentUser.getPan_file().trim().equals("")){
                panLayout.setVisibility(View.GONE);
                new PanImageTask().execute(AppConfig.DOCUMENT_BASE_URL + AppUtils.currentUser.getPan_file());
            }

            if(!AppUtils.currentUser.getPhoto_file().trim().equals("")){
                photoLayout.setVisibility(View.GONE);
                new PhotoImageTask().execute(AppConfig.DOCUMENT_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }

            if(!AppUtils.currentUser.getBank_document().trim().equals("")){
                bankDocumentLayout.setVisibility(View.GONE);
                new BankDocumentImageTask().execute(AppConfig.DOCUMENT_BASE_URL + AppUtils.currentUser.getBank_document());
            }

            // An empty saved email stays editable on a white box, and an existing one is disabled
            // on a light gray box.
            if (FormInputHelper.textEquals(emailInput, "")) {
                emailInput.setEnabled(true);
                emailInputLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailInput.setEnabled(false);
                emailInputLayout.setBoxBackgroundColor(AppGlobals.ColorResolver.getColor(this, R.color.light_gray));
            }

            // Decides whether to open on the KYC tab. With both is_kyc_view and request_type
            // extras, only a true is_kyc_view switches tabs; without them, a true is_qr_view
            // switches; every other case returns and leaves the current tab.
            Intent intent = getIntent();
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                kycViewRequested = intent.getBooleanExtra("is_kyc_view", false);
                intent.getIntExtra("request_type", 0);
                if(!kycViewRequested) {
                    return;
                }
            } else if (!intent.hasExtra("is_qr_view") || !ValidationUtils.getBooleanExtra(intent, "is_qr_view", false)) {
                return;
            }
            tabHost.setCurrentTab(2);
        }
    }

    /**
     * Starts location updates at once when fine location is already granted. Otherwise it asks
     * under request code 12, and onRequestPermissionsResult then calls startLocationUpdates or
     * shows the location-required dialog.
     */
    public final void requestLocationPermission() {
        if (AppGlobals.checkPermission(Profile1.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Shows the take-photo or pick-image choice for the document in uploadType, which must be set
     * before this call. Each choice checks its own permission first, camera under code 6874 and
     * storage under 7844, and when one is missing the action resumes in
     * onRequestPermissionsResult.
     */
    public final void showPhotoSourceMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view = LayoutInflater.from(Profile1.this).inflate(R.layout.photo_menu, null);
        TextView takePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView selectImage = view.findViewById(R.id.tvSelectImage);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // A transparent window background so only the inflated menu layout shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (AppGlobals.checkPermission(Profile1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        PermissionUtils.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        PermissionUtils.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    Profile1.this.launchCamera();
                }
            }
        });

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (AppGlobals.checkPermission(Profile1.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionUtils.requestPermissions(Profile1.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    } else {
                        PermissionUtils.requestPermissions(Profile1.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7844);
                    }
                } else {
                    // The gallery result comes back under request code 100, and onActivityResult
                    // sends it on to the crop screen.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                }
            }
        });

        ViewUtils.applyTouchEffect(takePhoto, selectImage);
    }

    /**
     * Takes one location fix. It first asks the settings client whether the device settings can
     * serve the request and registers for updates only when that check succeeds. The callback
     * unregisters itself on its first result and stores the coordinates.
     */
    public final void startLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);
        // Kept in a field so the settings success listener below can register this same instance
        // with the location client.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                // Stop further updates once a single result has arrived
                Task<Void> stopLocationTask = locationClient.removeLocationUpdates(this);
                stopLocationTask.addOnCompleteListener(Profile1.this, new com.google.android.gms.measurement.internal.w_2(Profile1.this));
                stopLocationTask.addOnSuccessListener(Profile1.this, new ActivitySuccessListener(Profile1.this));
                stopLocationTask.addOnFailureListener(Profile1.this, new UnitFormatter(Profile1.this));

                // A null location leaves latitude and longitude at their previous values, still
                // 0.0 if no fix ever arrived, and only shows a warning.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Updates are requested every 10000 ms with 5000 ms as the fastest rate, but the callback
        // removes itself after its first result, so in practice one fix is taken.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);

        ArrayList<LocationRequest> locationRequestList = new ArrayList<>();
        locationRequestList.add(locationRequest);
        // The same request is wrapped in a settings request so the device's location settings are
        // checked before any update is requested.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestList).build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is read as an ApiException status. RESOLUTION_REQUIRED starts the
                // system resolution under request code 1, whose outcome onActivityResult handles
                // by retrying or by showing the location-required dialog.
                // SETTINGS_CHANGE_UNAVAILABLE only warns, and other status codes do nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(Profile1.this, 1);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(Profile1.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(Profile1.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Redraws the progress bar for one page. Everything is first reset to gray, hidden and
     * disabled; then the chosen page is shown, its icon marked current, each earlier icon shown as
     * completed and the separators before it colored. For example, step 4 gives icons 1 to 3 check
     * circles, separators 1 to 3 the primary color, icon 4 the checked radio and layout4 visible.
     * A step outside 1 to 6 leaves every page hidden and both buttons disabled.
     */
    public final void showStep(int step) {
        int disabled = R.drawable.ic_baseline_radio_button_unchecked_gray_24;
        stepIcon1.setImageResource(disabled);
        stepIcon2.setImageResource(disabled);
        stepIcon3.setImageResource(disabled);
        stepIcon4.setImageResource(disabled);
        stepIcon5.setImageResource(disabled);
        stepIcon6.setImageResource(disabled);

        int line_gray = R.drawable.horizontal_line_gray;
        OperatorUtils.setBackground(Profile1.this, line_gray, null, separator1);
        OperatorUtils.setBackground(Profile1.this, line_gray, null, separator2);
        OperatorUtils.setBackground(Profile1.this, line_gray, null, separator3);
        OperatorUtils.setBackground(Profile1.this, line_gray, null, separator4);
        OperatorUtils.setBackground(Profile1.this, line_gray, null, separator5);

        int gray = R.color.gray;
        stepLabel1.setTextColor(AppGlobals.ColorResolver.getColor(this, gray));
        stepLabel2.setTextColor(AppGlobals.ColorResolver.getColor(this, gray));
        stepLabel3.setTextColor(AppGlobals.ColorResolver.getColor(this, gray));
        stepLabel4.setTextColor(AppGlobals.ColorResolver.getColor(this, gray));
        stepLabel5.setTextColor(AppGlobals.ColorResolver.getColor(this, gray));
        stepLabel6.setTextColor(AppGlobals.ColorResolver.getColor(this, gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        stepLayout6.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // The page number text is the only record of the current page; onNextClick and
        // onPreviousClick parse it back to decide what to check and where to go.
        pageNumberText.setText(String.valueOf(step));

        int line_primary = R.drawable.horizontal_line_color_primary, enabled = R.drawable.ic_baseline_radio_button_checked_color_primary_24, primary = R.drawable.ic_baseline_check_circle_color_primary_24, colorPrimaryDark = R.color.colorPrimaryDark;

        // Previous stays disabled on the first page, and only page six relabels next as update,
        // because onNextClick submits the form from there instead of advancing.
        if (step == 1) {
            stepIcon1.setImageResource(enabled);
            stepLabel1.setTextColor(AppGlobals.ColorResolver.getColor(this, colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(enabled);
            stepLabel2.setTextColor(AppGlobals.ColorResolver.getColor(this, colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator1);
            stepIcon1.setImageResource(primary);
        } else if (step == 3) {
            stepIcon3.setImageResource(enabled);
            stepLabel3.setTextColor(AppGlobals.ColorResolver.getColor(this, colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator1);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator2);
            stepIcon1.setImageResource(primary);
            stepIcon2.setImageResource(primary);
        } else if (step == 4) {
            stepIcon4.setImageResource(enabled);
            stepLabel4.setTextColor(AppGlobals.ColorResolver.getColor(this, colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator1);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator2);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator3);
            stepIcon1.setImageResource(primary);
            stepIcon2.setImageResource(primary);
            stepIcon3.setImageResource(primary);
        } else if (step == 5) {
            stepIcon5.setImageResource(enabled);
            stepLabel5.setTextColor(AppGlobals.ColorResolver.getColor(this, colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator1);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator2);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator3);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator4);
            stepIcon1.setImageResource(primary);
            stepIcon2.setImageResource(primary);
            stepIcon3.setImageResource(primary);
            stepIcon4.setImageResource(primary);
        } else if (step == 6) {
            stepIcon6.setImageResource(enabled);
            stepLabel6.setTextColor(AppGlobals.ColorResolver.getColor(this, colorPrimaryDark));
            stepLayout6.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.update);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator1);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator2);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator3);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator4);
            OperatorUtils.setBackground(Profile1.this, line_primary, null, separator5);
            stepIcon1.setImageResource(primary);
            stepIcon2.setImageResource(primary);
            stepIcon3.setImageResource(primary);
            stepIcon4.setImageResource(primary);
            stepIcon5.setImageResource(primary);
        }
    }

    /**
     * The dialog's button repeats the permission request; the user may also dismiss it. An
     * exception from show() is only logged, in which case no dialog appears.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Profile1.this.requestLocationPermission();
            }
        });
        Dialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles a reply for whichever request requestType names. Replies flagged as errors are
     * ignored entirely, and a JSON or other exception inside a branch is only logged.
     */
    @Override
    public void onResponse(String output, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(pincodeRequestType) == 0) {
                // A reply equal to the text of RequestTypes.TYPE_ALIAS_O means the pincode is not
                // recognized. Any other reply must be JSON carrying taluka, district and state,
                // which overwrite those fields; city is left untouched.
                if (output.equals(RequestTypes.TYPE_ALIAS_O.toString())) {
                    AppUtils.showToast(this, MessageType.ALERT, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // Keys are read one at a time, so if district is missing, the taluka
                        // already written stays in place.
                        JSONObject response = new JSONObject(output);
                        talukaInput.setText(response.getString("taluka"));
                        districtInput.setText(response.getString("district"));
                        stateInput.setText(response.getString("state"));
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(otpRequestType) == 0) {
                try {
                    JSONObject response = new JSONObject(output);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // Status "1" means the OTP step succeeded. The reference id and hash from data
                    // go to the verify button's listener together with the OTP view, and the
                    // dialog is non-cancelable, so back and outside taps do not close it.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);

                        // The data object must carry both otpReferenceID and hash; a missing key
                        // throws and is logged, so no dialog appears even though the success toast
                        // has already been shown.
                        JSONObject data = response.getJSONObject("data");
                        String otpReferenceID = data.getString("otpReferenceID");
                        String hash = data.getString("hash");

                        AlertDialog.Builder otpBuilder = new AlertDialog.Builder(this);
                        otpBuilder.setCancelable(false);
                        View verifyOTPView = LayoutInflater.from(this).inflate(R.layout.ekyc_otp_dialog, null);
                        OtpView otpView = verifyOTPView.findViewById(R.id.otp_view);
                        Button cancelButton = verifyOTPView.findViewById(R.id.btnCancel);
                        Button verifyButton = verifyOTPView.findViewById(R.id.btnVerify);
                        otpBuilder.setView(verifyOTPView);
                        otpDialog = otpBuilder.create();
                        otpDialog.show();

                        cancelButton.setOnClickListener(new ProfileDismissListener(Profile1.this));
                        verifyButton.setOnClickListener(new OtpVerifyClickListener(Profile1.this, otpView, otpReferenceID, hash));

                        ViewUtils.applyTouchEffect(cancelButton, verifyButton);
                    } else {
                        AppUtils.showToast(Profile1.this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(ekycRequestType) == 0) {
                try {
                    JSONObject response = new JSONObject(output);
                    String status = response.getString("status");
                    String message = response.getString("message");

                    // On success the verified label is shown before next is clicked again. On page
                    // two, onNextClick now finds the label visible and moves to page three instead
                    // of reopening the eKYC dialog.
                    if (status.equals("1")) {
                        AppUtils.showToast(Profile1.this, MessageType.SUCCESS, message);
                        ekycVerifiedText.setVisibility(View.VISIBLE);

                        // The null check covers an eKYC reply that arrives without an OTP dialog
                        // ever having been created.
                        if (otpDialog != null) {
                            otpDialog.dismiss();
                        }
                        nextButton.performClick();
                    } else {
                        // A failed status hides the label again, so the next page-two click shows
                        // the eKYC dialog once more.
                        ekycVerifiedText.setVisibility(View.GONE);
                        AppUtils.showToast(Profile1.this, MessageType.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the remove-or-change menu for the Aadhaar back image. Removing clears the drawable,
     * which makes the page-three check in onNextClick fail again, and shows the placeholder.
     * Changing re-fires the click of that placeholder, the control shown when no image exists.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                aadharBackImageView.setImageDrawable(null);
                aadharBackLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                aadharBackLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removeImage, changeImage);
    }

    /**
     * The same remove-or-change menu as for the back side, acting on the Aadhaar front image and
     * its placeholder.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                aadharImageView.setImageDrawable(null);
                aadharLayout.setVisibility(View.VISIBLE);
            }
        });
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                aadharLayout.performClick();
            }
        });
        ViewUtils.applyTouchEffect(removeImage, changeImage);
    }

    /**
     * Routes three kinds of result. Gallery picks (100) and camera captures (101) with RESULT_OK
     * and data fall through to the end, where the crop screen starts with the chosen aspect ratio.
     * The crop result (203) and the location settings resolution (1) return early. A cancelled or
     * data-less 100 or 101 result reaches the final else and does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri sourceURI = null;
        int width = 700, height = 500;
        CropImage.ActivityBuilder cropBuilder;

        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            sourceURI = data.getData();
            // The portrait photo is cropped at 700:1000 and every other document at 1000:500, a
            // 2:1 landscape shape.
            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            } else {
                width = 1000;
                height = 500;
            }
            cropBuilder = CropImage.activity(sourceURI);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera screens return the captured file path under file_path, which is turned
            // into a file Uri for the cropper.
            String imagePath = data.getStringExtra("file_path");
            File file = new File(imagePath);
            sourceURI = Uri.fromFile(file);

            if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            } else {
                width = 1000;
                height = 500;
            }
            cropBuilder = CropImage.activity(sourceURI);
        } else if (requestCode == 203) {
            // The crop outcome is read through CropImage.getActivityResult. On RESULT_OK the
            // cropped Uri is loaded as a bitmap and placed in the view chosen by uploadType, which
            // also hides that document's placeholder.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    Bitmap selectBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    if (selectBitmap != null) {
                        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadharImageView.setImageBitmap(selectBitmap);
                            aadharLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadharBackImageView.setImageBitmap(selectBitmap);
                            aadharBackLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
                            panImageView.setImageBitmap(selectBitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
                            photoImageView.setImageBitmap(selectBitmap);
                            photoLayout.setVisibility(View.GONE);
                            // Only the photo stamps the current coordinates and time beside it;
                            // with no fix yet, the location reads 0.0,0.0. The time is formatted
                            // as yyyy-MM-dd HH:mm:ss in the device's default time zone.
                            locationText.setText(latitude + "," + longitude);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            timeText.setText(simpleDateFormat.format(new Date()));
                        } else if (uploadType.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
                            bankDocumentImageView.setImageBitmap(selectBitmap);
                            bankDocumentLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                // A resultCode of 204 is treated as a crop error: its exception is printed and no
                // view changes.
                Exception error = result.getError();
                error.printStackTrace();
            }
            // uploadType is cleared after every crop result, successful or not, so a later result
            // cannot attach to the previous document.
            uploadType = "";
            return;
        } else {
            // Result of the location settings resolution
            if (requestCode == 1) {
                switch (resultCode) {
                    case RESULT_OK:
                        startLocationUpdates();
                        break;

                    case RESULT_CANCELED:
                        showLocationRequiredDialog();
                        break;
                }
            }
            return;
        }
        // Reached only from the 100 and 101 branches, the only ones that assign cropBuilder. Auto
        // zoom is off and the ratio comes from the width and height chosen above.
        cropBuilder.setAutoZoomEnabled(false);
        cropBuilder.setAspectRatio(width, height);
        cropBuilder.start(Profile1.this);
    }

    /**
     * Remove-or-change menu for the bank document image and its placeholder, built like the
     * Aadhaar ones.
     */
    public void onBankDocumentClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                bankDocumentImageView.setImageDrawable(null);
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        });
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                bankDocumentLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removeImage, changeImage);
    }

    /**
     * Checks the current page and moves to the next. Page 1 needs a 12-character Aadhaar number,
     * page 2 a valid PAN and a passed eKYC, pages 3 to 5 their images, and page 6 the bank
     * document before it submits instead of advancing. A failed check warns and stays on the page,
     * and an unreadable page number becomes 0, which matches no page and does nothing.
     */
    public void onNextClick(View view) {
        int pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {
        }

        if (pageNumber == 1) {
            if (FormInputHelper.textEquals(aadharNumberInput, "")) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
                return;
            } else if (FormInputHelper.getTextLength(aadharNumberInput) != 12) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
                return;
            }
        } else if (pageNumber == 2) {
            if (FormInputHelper.textEquals(panNumberInput, "")) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_pan_number));
                return;
            } else if (!AppUtils.isValidPanNumber(panNumberInput.getText().toString().trim())) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
                return;
            }

            // Until the verified label is visible, page two never advances here. It runs the
            // whole-form validateForm and, if that passes, shows the eKYC dialog with the PAN,
            // Aadhaar, email and mobile values copied in. The verify listener receives those
            // labels and the dialog.
            if (ekycVerifiedText.getVisibility() != View.VISIBLE) {
                if (validateForm()) {
                    try {
                        AlertDialog.Builder ekycBuilder = new AlertDialog.Builder(this);
                        ekycBuilder.setCancelable(false);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.ekyc_dialog, null);
                        TextView panNumberText = dialogView.findViewById(R.id.tvPANNumber);
                        TextView aadhaarNumberText = dialogView.findViewById(R.id.tvAadhaarNumber);
                        TextView ekycEmailText = dialogView.findViewById(R.id.tvEmail);
                        TextView ekycMobileText = dialogView.findViewById(R.id.tvMobileNumber);
                        Button cancelButton = dialogView.findViewById(R.id.btnCancel);
                        Button verifyButton = dialogView.findViewById(R.id.btnVerify);

                        panNumberText.setText(panNumberInput.getText().toString().trim());
                        aadhaarNumberText.setText(aadharNumberInput.getText().toString().trim());
                        ekycEmailText.setText(emailInput.getText().toString().trim());
                        ekycMobileText.setText(mobileInput.getText().toString().trim());

                        ekycBuilder.setView(dialogView);
                        AlertDialog dialog = ekycBuilder.create();
                        dialog.show();

                        cancelButton.setOnClickListener(new DialogDismissListener(Profile1.this, dialog));
                        verifyButton.setOnClickListener(new IpFetchClickListener(Profile1.this, ekycMobileText, panNumberText, ekycEmailText, aadhaarNumberText, dialog));

                        ViewUtils.applyTouchEffect(cancelButton, verifyButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns whether or not the dialog was shown, so showStep is never reached while
                // eKYC is pending.
                return;
            }
        } else if (pageNumber == 3) {
            // An image view with no drawable counts as missing; a failed download and the remove
            // action both leave it null.
            if (aadharImageView.getDrawable() == null) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
                return;
            } else if (aadharBackImageView.getDrawable() == null) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
                return;
            }
        } else if (pageNumber == 4) {
            if (panImageView.getDrawable() == null) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_upload_pan_card));
                return;
            }
        } else if (pageNumber == 5) {
            if (photoImageView.getDrawable() == null) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_upload_photo));
                return;
            }
        } else if (pageNumber == 6) {
            if (bankDocumentImageView.getDrawable() == null) {
                AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_upload_bank_passbook_cheque));
                return;
            } else {
                // The last page re-fires the update button instead of calling showStep(7).
                updateButton.performClick();
                return;
            }
        } else {
            return;
        }
        // Reached only after the current page's checks passed on pages 1 to 5.
        showStep(pageNumber + 1);
    }

    /**
     * Remove-or-change menu for the PAN image and its placeholder.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                panImageView.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removeImage, changeImage);
    }

    /**
     * Remove-or-change menu for the portrait photo and its placeholder.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view1 = LayoutInflater.from(Profile1.this).inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = view1.findViewById(R.id.tvRemoveImage);
        TextView changeImage = view1.findViewById(R.id.tvChangeImage);

        builder.setView(view1);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                photoImageView.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.applyTouchEffect(removeImage, changeImage);
    }

    /**
     * The photo goes straight to the camera with no gallery choice. uploadType is set first
     * because launchCamera, whether called here or from the camera branch of
     * onRequestPermissionsResult, picks the photo camera screen from it.
     */
    public void onPhotoUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_photo);
        if (AppGlobals.checkPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            launchCamera();
        }
    }

    /**
     * Goes back one page. On page one it redraws page one, so the page never drops below one from
     * there.
     */
    public void onPreviousClick(View view) {
        int pageNumber = 0;
        try {
            pageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {
        }
        if (pageNumber != 1) {
            showStep(pageNumber - 1);
        } else {
            showStep(pageNumber);
        }
    }

    /**
     * Resumes the action that needed each permission: 12 starts location updates or shows the
     * location-required dialog, 6874 launches the camera, and 7844 opens the gallery picker under
     * code 100. An empty grantResults, as when the request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationRequiredDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                AppUtils.showToast(Profile1.this, MessageType.ALERT, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            } else {
                AppUtils.showToast(Profile1.this, MessageType.ALERT, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Submits the profile only when validateForm passes; otherwise no request is sent and
     * validateForm has already shown the problem field or tab.
     */
    public void onUpdateClick(View view) {
        if (validateForm()) {
            // Creating the holder shows the progress dialog at once. The same holder goes to the
            // request and to both listeners, so they can reach the dialog and this activity.
            ProgressDialogHolder customProgressDialog = new ProgressDialogHolder();

            Request request = new ProfileUpdateRequest2(customProgressDialog,
                    Request.Method.POST,
                    ApiUrls.PROFILE_UPDATE,
                    new ProfileUpdateResponseListener2(customProgressDialog),
                    new ProfileUpdateErrorListener2(customProgressDialog));

            RequestQueue queue = VolleyHelper.getInstance(getApplicationContext()).getRequestQueue();
            // A 60000 ms timeout with zero retries and backoff multiplier 1.0, so the POST is sent
            // once and gives up after a minute without a reply.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            queue.add(request);
        }
    }

    /**
     * Pairs the progress dialog with this activity for the update request and its listeners.
     */
    public class ProgressDialogHolder {
        public Dialog progressDialog;
        /** The screen whose form the update request reads and whose dialog this holds. */
        public final Profile1 profileActivity = Profile1.this;

        /**
         * Builds a non-cancelable dialog from the progress_dialog layout with a transparent window
         * and shows it, so constructing a holder is what puts the dialog on screen.
         */
        public ProgressDialogHolder() {
            if (progressDialog == null) {
                progressDialog = new Dialog(Profile1.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
        }

        /**
         * Dismisses the dialog only while it is still showing, so a second call does nothing; an
         * exception from dismiss is only logged.
         */
        public static void dismissProgress(ProgressDialogHolder holder) {
            if (holder.progressDialog != null && holder.progressDialog.isShowing()) {
                try {
                    holder.progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the whole form in a fixed order and stops at the first problem: location first, then
     * personal fields on tab 0, address fields on tab 1, Aadhaar and PAN on tab 2, and the
     * optional GST number last. Personal and address problems switch tab and focus the field, with
     * an error on every field except birth date, which gets a toast. KYC problems only show a
     * toast and switch to tab 2.
     */
    public final Boolean validateForm() {
        Boolean flag;
        EditText focusView = null;
        String gstCoupon = FormInputHelper.getTrimmedText(gstNumberInput);

        // Both coordinates exactly 0.0 means no fix has been stored, so the location-required
        // dialog is shown and nothing else is checked.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationRequiredDialog();
            return false;
        } else if (FormInputHelper.textEquals(firstNameInput, "")) {
            flag = false;
            focusView = firstNameInput;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
        } else if (FormInputHelper.textEquals(lastNameInput, "")) {
            flag = false;
            focusView = lastNameInput;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
        } else if (FormInputHelper.textEquals(birthDateInput, "")) {
            flag = false;
            focusView = birthDateInput;
            AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (FormInputHelper.textEquals(pincodeInput, "")) {
            flag = false;
            focusView = pincodeInput;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
        } else if (FormInputHelper.textEquals(addressInput, "")) {
            flag = false;
            focusView = addressInput;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
        } else if (!FormInputHelper.textEquals(pincodeInput, "") && FormInputHelper.getTextLength(pincodeInput) != 6) {
            flag = false;
            focusView = pincodeInput;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
        } else if (FormInputHelper.textEquals(cityInput, "")) {
            flag = false;
            focusView = cityInput;
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
        } else if (FormInputHelper.textEquals(talukaInput, "")) {
            flag = false;
            focusView = talukaInput;
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
        } else if (FormInputHelper.textEquals(districtInput, "")) {
            flag = false;
            focusView = districtInput;
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
        } else if (FormInputHelper.textEquals(stateInput, "")) {
            flag = false;
            focusView = stateInput;
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
        } else if (FormInputHelper.textEquals(aadharNumberInput, "")) {
            // These KYC branches return at once without setting focus, since their inputs sit on
            // tab 2.
            AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (FormInputHelper.getTextLength(aadharNumberInput) != 12) {
            AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (FormInputHelper.textEquals(panNumberInput, "")) {
            AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (!AppUtils.isValidPanNumber(panNumberInput.getText().toString().trim())) {
            AppUtils.showToast(Profile1.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
            return false;
        } else if (!gstCoupon.equals("") && (gstCoupon.length() != 15 || !AppUtils.isValidGstNumber(gstCoupon))) {
            // GST is optional: an empty value passes, and any other value must be 15 characters
            // long and pass AppUtils.isValidGstNumber.
            flag = false;
            focusView = gstNumberInput;
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
        } else {
            return true;
        }

        // Every branch that reaches here has set focusView and set flag to false, so the method
        // returns false with the problem field focused.
        focusView.requestFocus();
        return flag;
    }

    /**
     * Encodes the bitmap as JPEG, starting at quality 100 and lowering it by 10 until the output
     * is at most 300 KB in whole kilobytes. For example, 310000 bytes gives 310000 / 1024 = 302,
     * which is above 300, so quality 90 is tried next. Anything below 301 × 1024 = 308224 bytes is
     * accepted.
     */
    public byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

        // Lower the quality step by step until the image fits in 300 KB
        while (outputStream.toByteArray().length / 1024 > 300) {
            // The stream is reset before each retry so only the latest encoding is measured and
            // returned.
            outputStream.reset();

            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }

        return outputStream.toByteArray();
    }

    /**
     * Opens PhotoCameraActivity for the portrait photo and CameraActivity for the other documents.
     * It passes a title, message and sample drawable chosen by uploadType as the Title, Message
     * and Photo extras. An uploadType that matches no document sends empty text and drawable id 0,
     * and the result returns under code 101 with the captured file path.
     */
    public final void launchCamera() {
        Intent intent;
        if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }

        String title = "";
        String message = "";
        int drawableId = 0;

        if (uploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            drawableId = R.drawable.aadhaar_front;
        } else if (uploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            drawableId = R.drawable.aadhaar_back;
        } else if (uploadType.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            drawableId = R.drawable.sample_pan_card;
        } else if (uploadType.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            drawableId = R.drawable.sample_photo;
        } else if (uploadType.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
            title = getResources().getString(R.string.bank_passbook_cheque);
            message = getResources().getString(R.string.bank_passbook_msg);
            drawableId = R.drawable.cheque;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", drawableId);
        startActivityForResult(intent, 101);
    }

    /**
     * Each upload handler records its document in uploadType before showing the source menu,
     * because every step after the menu reads that field.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceMenu();

    }

    public void onAadhaarUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceMenu();
    }

    public void onBankDocumentUploadClick(View v) {
        uploadType = getResources().getString(R.string.upload_bank_passbook_cheque);
        showPhotoSourceMenu();
    }

    /**
     * Downloads one saved document image on a background thread and shows it on the UI thread. Any
     * failure to open or decode yields null, and a null result shows the upload placeholder again
     * so the document can be added.
     */
    public class BankDocumentImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            // Only the first argument is read; onProfileLoaded passes the base URL joined with the
            // file name.
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                bankDocumentImageView.setImageBitmap(bitmap);
            } else {
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same download and fallback as the bank document task, aimed at the portrait photo and
     * its placeholder.
     */
    public class PhotoImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                photoImageView.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same download and fallback, aimed at the PAN image and its placeholder.
     */
    public class PanImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                panImageView.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same download and fallback, aimed at the Aadhaar back image and its placeholder.
     */
    public class AadhaarBackImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadharBackImageView.setImageBitmap(bitmap);
            } else {
                aadharBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same download and fallback, aimed at the Aadhaar front image and its placeholder.
     */
    public class AadhaarImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = (new URL(url)).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadharImageView.setImageBitmap(bitmap);
            } else {
                aadharLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the three tabs and binds every view, then applies the input filters and wires the
     * birth-date picker and pincode lookup. It finishes by drawing page one and requesting
     * location.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile1);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // setup() has to run before any addTab, because this TabHost is found by id in a regular
        // activity layout.
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        TabHost.TabSpec tab3 = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab3);

        userTypeInput = findViewById(R.id.txtUserType);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        addressInput = findViewById(R.id.txtAddress);
        birthDateInput = findViewById(R.id.txtBirthDate);
        pincodeInput = findViewById(R.id.txtPinCode);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryInput = findViewById(R.id.txtCountry);
        emailInput = findViewById(R.id.txtEmailID);
        mobileInput = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharNumberInput = findViewById(R.id.txtAadharNumber);
        panNumberInput = findViewById(R.id.txtPANNumber);
        aadharImageView = findViewById(R.id.ivUploadAadhar);
        panImageView = findViewById(R.id.ivUploadPAN);
        photoImageView = findViewById(R.id.ivUploadPhoto);
        aadharBackImageView = findViewById(R.id.ivUploadAadharBack);
        emailInputLayout = findViewById(R.id.txtIpEmail);
        talukaInput = findViewById(R.id.txtTaluka);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        bankDocumentImageView = findViewById(R.id.ivUploadBankDocument);
        locationText = findViewById(R.id.tvLocation);
        timeText = findViewById(R.id.tvTime);
        ekycVerifiedText = findViewById(R.id.tveKYCVerified);
        pageNumberText = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepIcon6 = findViewById(R.id.imageView6);
        separator1 = findViewById(R.id.view1);
        separator2 = findViewById(R.id.view2);
        separator3 = findViewById(R.id.view3);
        separator4 = findViewById(R.id.view4);
        separator5 = findViewById(R.id.view5);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLabel6 = findViewById(R.id.textView6);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        stepLayout6 = findViewById(R.id.layout6);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadharLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadharBackLayout = findViewById(R.id.aadhaar_layout_back);
        bankDocumentLayout = findViewById(R.id.bank_document_layout);
        // The verified label starts hidden; onProfileLoaded or a successful eKYC reply can show
        // it.
        ekycVerifiedText.setVisibility(View.GONE);

        // PAN input is upper-cased and capped at 10 characters, and GST at 15, the exact length
        // validateForm requires. The name, business and address fields are only upper-cased.
        panNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        new g8_2(this, this, this, Boolean.TRUE, 5).e();

        // Opens a date picker that starts at the date already in the field, read as dd/MM/yyyy, or
        // at today when the field is empty; Profile1DateSetListener handles the chosen date.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile1 dis = Profile1.this;

                Calendar calendar = Calendar.getInstance();

                if (!FormInputHelper.textEquals(birthDateInput, "")) {
                    String birthDate = birthDateInput.getText().toString().trim();
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate);
                    } catch (ParseException e) {
                        date = FormInputHelper.dateFromParseError(e);
                    }
                    calendar.setTime(date);
                }

                int calenderYear = calendar.get(Calendar.YEAR);
                int calenderMonth = calendar.get(Calendar.MONTH);
                int calenderDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(dis, new Profile1DateSetListener(dis), calenderYear, calenderMonth, calenderDayOfMonth);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                FormInputHelper.showMaxDatePicker(datePicker, datePickerDialog);
            }
        });

        // Looks up taluka, district and state whenever an edit leaves the pincode at exactly 6
        // characters and lookups are enabled. requestType is set first so onResponse routes the
        // reply to its pincode branch. Every edit that ends at 6 characters, such as replacing one
        // digit, sends a new request.
        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (pincodeLookupEnabled && FormInputHelper.getTextLength(pincodeInput) == 6) {
                    HashMap<String, String> params = new HashMap<>();
                    FormInputHelper.putEncodedText(pincodeInput, params, "pincode");

                    requestType = pincodeRequestType;
                    ApiRequest apiRequest = new ApiRequest(Profile1.this, Profile1.this, ApiUrls.PINCODE_LOOKUP, params, Profile1.this, Boolean.TRUE);
                    apiRequest.execute();
                }
            }
        });

        ViewUtils.applyTouchEffect(birthDateInput, updateButton, aadharImageView, panImageView, photoImageView, aadharBackImageView, bankDocumentImageView);

        // Draws page one so pageNumberText holds 1 for the first next or previous click.
        showStep(1);

        // Location is requested on every creation because validateForm refuses to pass without a
        // fix.
        requestLocationPermission();
    }

    /**
     * Marks PAN as the document being captured before showing the source menu.
     */
    public void onPANUploadClick(View view) {
        uploadType = getResources().getString(R.string.upload_pan);
        showPhotoSourceMenu();
    }

    /**
     * Goes back by delegating to the back press, then returns the superclass result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
