/*
 * Drives the login screen, where the user signs in with a mobile number and password only after a
 * device location has been obtained. The flow runs from onCreate through requestLocationPermission
 * to fetchLocation, which stores one latitude/longitude fix that onLoginClick sends with the
 * encrypted credentials. Every ApiRequest reports back through onResponse, and the shared
 * requestType field, set just before each request, picks the branch that parses the reply.
 * Successful logins either go on to an OTP screen or store the session in AppUtils and hand off to
 * LoginRouter. onActivityResult brings back the results of the location-settings dialog and of the
 * registration screen under their request codes.
 */
package com.fennotro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.edigital_pe.R;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.LoginRouter;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import app.util.ValidationUtils;
import app.network.NetworkUtils;

/**
 * Implements ResponseListener2 so that this activity can be passed as the listener to ApiRequest,
 * and every server reply comes back through onResponse.
 */
public class LoginActivity extends AppCompatActivity implements ResponseListener2 {

    /**
     * Tells onResponse which request is in flight. It must be set to one of the state constants
     * below before an ApiRequest is executed, or the reply is parsed by the wrong branch or not at
     * all.
     */
    public Integer requestType = 0;
    public EditText loginIdField;
    public EditText passwordField;
    public Button loginButton;
    public LinearLayout faqLayout;
    public LinearLayout contactLayout;
    public LinearLayout emailLayout;
    public LinearLayout demoLayout;
    public TextView registerText;
    public TextView forgotPasswordText;
    public CheckBox termsCheckBox;
    public static final int DEFAULT_CODE = 0;

    /**
     * These four values are compared against requestType in onResponse, each selecting one way of
     * parsing the reply.
     */
    public final Integer loginState = 1;
    public final Integer supportState = 2;
    public final Integer signInState = 3;
    public final Integer registrationState = 4;
    public AppCompatButton googleSignInButton;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both stay at 0.0 until a location callback delivers a fix. onLoginClick treats 0.0 for both
     * as having no location yet and blocks login.
     */
    public Double longitude = 0.0, latitude = 0.0;

    public FirebaseUser currentUser;
    /**
     * Filled from the registration screen's result in onActivityResult and read later by the
     * registration branch of onResponse, so the two calls must happen in that order.
     */
    public String googleEmail = "";
    /**
     * The same code is matched in onRequestPermissionsResult, which sends the permission outcome
     * back into this flow.
     */
    public Integer locationPermissionRequestCode = 101;

    /**
     * Fetches the location at once when fine-location permission is already held. Otherwise it
     * asks for the permission, and that request is the same whether or not a rationale would be
     * shown. The answer arrives in onRequestPermissionsResult.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);

            } else {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            fetchLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array counts as a denial, so the user sees the location dialog
        // again instead of the flow stopping silently.
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * Checks the device location settings first and only then asks for updates, so high-level
     * failures are reported through the settings task. A new client and a new callback are created
     * on each call, replacing whatever fields an earlier call set.
     */
    public final void fetchLocation() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result, so each fetchLocation call yields at
                // most one fix. A later retry has to call fetchLocation again.
                Task<Void> removeTask = locationClient.removeLocationUpdates(this);
                removeTask.addOnCompleteListener(LoginActivity.this, task -> {
                });
                removeTask.addOnSuccessListener(LoginActivity.this, this::onRemoveSuccess);
                removeTask.addOnFailureListener(LoginActivity.this, this::onRemoveFailure);
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(LoginActivity.this, MessageType.WARNING, getResources().getString(R.string.unable_to_fetch_location));
                }
            }

            void onRemoveSuccess(Void unused) {

            }

            // Reports why removing updates failed, using the same two status codes as the settings
            // check. Any other code, and any exception that is not an ApiException, passes without
            // a message.
            void onRemoveFailure(@NonNull Exception exception) {
                String errorMessage;
                if (exception instanceof ApiException) {
                    switch (((ApiException) exception).getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            errorMessage = getResources().getString(R.string.unable_to_execute_request);
                            AppUtils.showToast(LoginActivity.this, MessageType.ERROR, errorMessage);
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            errorMessage = getResources().getString(R.string.gps_not_enabled);
                            AppUtils.showToast(LoginActivity.this, MessageType.WARNING, errorMessage);
                            break;
                    }
                }
            }
        };
        LocationRequest locationRequest = new LocationRequest();
        // Intervals are in milliseconds, so updates come about every 10 seconds and no faster than
        // every 5 seconds. The callback stops after the first one anyway.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);
        List<LocationRequest> locationRequestList = new ArrayList<>();
        locationRequestList.add(locationRequest);
        // The settings check is built from the same request that is later passed to
        // requestLocationUpdates, so the settings that were verified match the ones that are used.
        Task<LocationSettingsResponse> locationResponse = settingsClient.checkLocationSettings(new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestList).build());
        locationResponse.addOnSuccessListener(this, locationSettingsResponse -> {
            // Updates are delivered on the looper of the thread that runs this listener. Because
            // the listener is bound to the activity, that is normally the main thread.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        });

        locationResponse.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // Opens the system dialog to change location settings. The user's answer comes
                    // back in onActivityResult under request code 100, where RESULT_OK fetches
                    // again and RESULT_CANCELED shows the location dialog.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(LoginActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showToast(LoginActivity.this, MessageType.ERROR, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(LoginActivity.this, MessageType.WARNING, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Explains why location is needed and offers to ask for the permission again.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder loginViewAlertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        // The enable button asks for the permission again; a repeated denial brings the dialog
        // back, which the user may dismiss.
        loginViewAlertDialogBuilder.setCancelable(true);
        loginViewAlertDialogBuilder.setTitle(R.string.please_enable_location);
        loginViewAlertDialogBuilder.setMessage(R.string.location_is_required_for_login_into_app);
        loginViewAlertDialogBuilder.setPositiveButton(R.string.enable_location, (dialog, which) -> {
            requestLocationPermission();
        });

        AlertDialog alertDialogAndroid = loginViewAlertDialogBuilder.create();
        // A failure to show the dialog is printed and swallowed, so the caller goes on without a
        // prompt.
        try {
            alertDialogAndroid.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies with isError set to true are ignored here, with no toast and no state change.
        if (!isError) {
            if (requestType.compareTo(loginState) == 0) {
                Integer messageType = MessageType.ALERT;
                String messageText;
                // The login endpoint can answer with a bare status word instead of JSON. These
                // four are checked first, and any other text is parsed as JSON below.
                if (response.equals(RequestTypes.ACCOUNT_DEACTIVATED.toString())) {
                    messageText = getResources().getString(R.string.account_deactive);
                    AppUtils.showToast(LoginActivity.this, messageType, messageText);
                } else if (response.equals(RequestTypes.ERROR.toString())) {
                    messageText = getResources().getString(R.string.something_went_wrong);
                    AppUtils.showToast(LoginActivity.this, messageType, messageText);
                } else if (response.equals(RequestTypes.INVALID_PASSWORD.toString())) {
                    messageText = getResources().getString(R.string.please_enter_valid_password);
                    AppUtils.showToast(LoginActivity.this, messageType, messageText);
                } else if (response.equals(RequestTypes.NOT_FOUND.toString())) {
                    messageText = getResources().getString(R.string.mobile_number_not_found);
                    AppUtils.showToast(LoginActivity.this, messageType, messageText);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // A status other than SUCCESS, or a missing status, customer_id or token
                        // key, ends here without a message. getString throws on a missing key, and
                        // the catch below only prints it.
                        if (status.equals(RequestTypes.SUCCESS.toString())) {
                            String customerID = jsonObject.getString("customer_id");
                            // customer_id goes into sessionCustomerId and token into sessionToken, the
                            // same mapping completeLogin uses.
                            AppUtils.sessionCustomerId = customerID;
                            String token = jsonObject.getString("token");
                            AppUtils.sessionToken = token;
                            // Defaults used when keys are absent: auth "0" skips OTP, otp_type "1"
                            // picks the phone OTP screen, and an empty email rules out email OTP.
                            String auth = "0";
                            Boolean isAuth1 = false;
                            if (jsonObject.has("auth"))
                                auth = jsonObject.getString("auth");

                            if (auth.equals("1")) isAuth1 = true;

                            String type = "1";
                            if (jsonObject.has("otp_type"))
                                type = jsonObject.getString("otp_type");

                            String email = "";
                            if (jsonObject.has("email"))
                                email = jsonObject.getString("email");

                            // Picks the verification path. For example, auth "1" with otp_type "2"
                            // and email "a@b" opens VerifyLoginEmailOTP, while auth "1" with
                            // otp_type "2" and no email falls back to VerifyLoginOTP. The typed
                            // number and password go along as extras, and this activity finishes.
                            if (isAuth1) {
                                if (type.equals("2") && !email.equals("")) {
                                    Intent iLogin = new Intent(LoginActivity.this, VerifyLoginEmailOTP.class);
                                    iLogin.putExtra("MobileNumber", loginIdField.getText().toString().trim());
                                    iLogin.putExtra("Password", passwordField.getText().toString().trim());
                                    iLogin.putExtra("Email", email);
                                    startActivity(iLogin);
                                } else {
                                    Intent iLogin = new Intent(LoginActivity.this, VerifyLoginOTP.class);
                                    iLogin.putExtra("MobileNumber", loginIdField.getText().toString().trim());
                                    iLogin.putExtra("Password", passwordField.getText().toString().trim());
                                    startActivity(iLogin);
                                }
                                finish();
                            } else {
                                // Without OTP, the typed credentials are saved and device-token
                                // verification decides where the user goes next.
                                AppUtils.saveLoginCredentials(LoginActivity.this, loginIdField.getText().toString().trim(), passwordField.getText().toString().trim());
                                new LoginRouter(true, false).verifyDeviceToken(LoginActivity.this, LoginActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(supportState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // All six keys must be present, because a missing one makes getString throw
                    // and the catch then skips the whole screen update.
                    String customerSupport = "" + jsonObject.getString("customer_support");
                    String salesSupport = jsonObject.getString("sales_support");
                    String whatsappSupport = jsonObject.getString("whatsapp_support");
                    String supportEmail = jsonObject.getString("support_email");
                    String salesEmail = jsonObject.getString("sales_email");
                    String address = jsonObject.getString("address");

                    TextView tvCustomerCare = (TextView) findViewById(R.id.tvCustomerCare);
                    TextView tvWhatsAppSupport = (TextView) findViewById(R.id.tvWhatsAppSupport);
                    TextView tvEmail = (TextView) findViewById(R.id.tvEmail);

                    // Only the first number of a comma-separated list is shown. For example, "111,
                    // 222" becomes "111".
                    if (customerSupport.contains(","))
                        customerSupport = customerSupport.split(",")[0].trim();

                    tvCustomerCare.setText(customerSupport);
                    tvWhatsAppSupport.setText(whatsappSupport);
                    tvEmail.setText(supportEmail);
                    tvWhatsAppSupport.setOnClickListener(new WhatsAppShareClickListener(LoginActivity.this, tvWhatsAppSupport));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(signInState) == 0) {
                // CANCEL_FAILED means the signed-in Firebase user has no account here, so the
                // registration screen is opened with that user's profile. Its result returns under
                // request code 6487.
                if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    if (currentUser != null) {
                        Intent iRegister = new Intent(LoginActivity.this, UserRegistration.class);
                        iRegister.putExtra("DisplayName", currentUser.getDisplayName());
                        iRegister.putExtra("Email", currentUser.getEmail());
                        iRegister.putExtra("IsEmailVerified", currentUser.isEmailVerified());
                        iRegister.putExtra("PhoneNumber", currentUser.getPhoneNumber());
                        iRegister.putExtra("PhotoUrl", currentUser.getPhotoUrl().toString());
                        startActivityForResult(iRegister, 6487);
                    }
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // Status "1" carries a session and a password that completeLogin stores
                        // next to the Firebase user's email. This branch reads currentUser without
                        // checking it for null.
                        if (status.equals("1")) {
                            String customerId = object.getString("customer_id");
                            String token = object.getString("token");
                            String password = object.getString("password");
                            completeLogin(customerId, token, currentUser.getEmail(), password);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(registrationState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // googleEmail was set in onActivityResult just before this registration
                    // request was sent.
                    if (status.equals("1")) {
                        String customerId = jsonObject.getString("customer_id");
                        String token = jsonObject.getString("token");
                        String password = jsonObject.getString("password");
                        completeLogin(customerId, token, googleEmail, password);
                    } else {
                        AppUtils.showToast(LoginActivity.this, MessageType.WARNING, getResources().getString(R.string.registration_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the session in the static AppUtils fields used by the rest of the app, then records
     * the Google login flag and the AES-encrypted email and password in the google_login_pref
     * preferences.
     */
    public final void completeLogin(String customerId, String token, String email, String password) {
        AppUtils.sessionCustomerId = customerId;
        AppUtils.sessionToken = token;
        AppUtils.showToast(LoginActivity.this, MessageType.SUCCESS, getResources().getString(R.string.login_successful));

        SharedPreferences pref = getSharedPreferences("google_login_pref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encryptAes(email));
        editor.putString("pass", AppUtils.encryptAes(password));
        // commit writes synchronously, so the preferences are on disk before device-token
        // verification starts.
        editor.commit();
        new LoginRouter(true, false).verifyDeviceToken(LoginActivity.this, LoginActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the Google account from the intent returned under request code 1. An ApiException
        // from getResult is printed and dropped.
        if (requestCode == 1) {
            Task<GoogleSignInAccount> googleSignInResult = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount googleSignInAccount = googleSignInResult.getResult(ApiException.class);
                String idToken = googleSignInAccount.getIdToken();
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

                // Google sign-in is not supported; this path always fails.
                throw null;
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 100) {
            // Answers the location-settings resolution started in fetchLocation. Other result
            // codes do nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fetchLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        } else if (requestCode == 6487 && resultCode == RESULT_OK) {
            if (data != null) {
                String name = data.getStringExtra("Name");
                googleEmail = data.getStringExtra("Email");
                String mobile = data.getStringExtra("Mobile");
                String customerType = data.getStringExtra("CustomerType");

                // Every value is AES-encrypted before it goes into the request map, the same way
                // the login request encodes its fields.
                HashMap<String, String> map = new HashMap<>();
                map.put("first_name", AppUtils.encryptAes(name));
                map.put("email", AppUtils.encryptAes(googleEmail));
                map.put("mobile", AppUtils.encryptAes(mobile));
                map.put("customer_type", AppUtils.encryptAes(customerType));

                // The address and business fields are sent only when all seven extras are present.
                // If any one is missing, none of them are added. date_of_birth is considered only
                // inside this group.
                if (data.hasExtra("address") && data.hasExtra("village") && data.hasExtra("pincode") && data.hasExtra("taluka") && data.hasExtra("district") && data.hasExtra("state") && data.hasExtra("business_name")) {
                    String address = data.getStringExtra("address");
                    String village = data.getStringExtra("village");
                    String pincode = data.getStringExtra("pincode");
                    String taluka = data.getStringExtra("taluka");
                    String district = data.getStringExtra("district");
                    String state = data.getStringExtra("state");
                    String businessName = data.getStringExtra("business_name");

                    map.put("address", AppUtils.encryptAes(address));
                    map.put("village", AppUtils.encryptAes(village));
                    map.put("pincode", AppUtils.encryptAes(pincode));
                    map.put("taluka", AppUtils.encryptAes(taluka));
                    map.put("district", AppUtils.encryptAes(district));
                    map.put("state", AppUtils.encryptAes(state));

                    map.put("business_name", AppUtils.encryptAes(businessName));

                    if (data.hasExtra("date_of_birth")) {
                        String date_of_birth = data.getStringExtra("date_of_birth");
                        map.put("date_of_birth", AppUtils.encryptAes(date_of_birth));
                    }
                }

                // Set before execute so that the reply is routed to the registration branch of
                // onResponse.
                requestType = registrationState;
                new ApiRequest(LoginActivity.this, this, ApiUrls.CUSTOMER_REGISTER, map, this, true).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. The dialog is not cancelable, so one of its two
        // buttons must be pressed.
        String iconTitle = getResources().getString(R.string.exit);
        String iconMessage = getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String yes = getResources().getString(R.string.yes);
        AbstractDialog.OnClickListener onYes = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AbstractDialog dialog = (AbstractDialog) dialogInterface;
                dialog.dismiss();

                // Brings up the home screen, finishes this activity, and then ends the whole
                // process with System.exit.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            }
        };
        String no = getResources().getString(R.string.no);
        AbstractDialog.OnClickListener onNo = new AbstractDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AbstractDialog dialog = (AbstractDialog) dialogInterface;
                dialog.dismiss();
            }
        };

        MaterialDialog dialog = new MaterialDialog.Builder(LoginActivity.this)
                .setTitle(iconTitle)
                .setMessage(iconMessage)
                .setCancelable(false)
                .setPositiveButton(yes, R.drawable.ic_baseline_exit_to_app_24, onYes)
                .setNegativeButton(no, R.drawable.ic_baseline_close_24, onNo)
                .build();
        dialog.show();
    }

    public void onRegisterClick(View view) {
        Intent iRegister = new Intent(LoginActivity.this, CustomerMobileVerification.class);
        startActivity(iRegister);
    }

    public void onDemoClick(View view) {
    }

    public void onForgotPasswordClick(View view) {
        Intent iForgotPassword = new Intent(LoginActivity.this, VerifyMobile.class);
        startActivity(iForgotPassword);
    }

    public void onEmailClick(View view) {
        Intent intent = new Intent(this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    /**
     * Validation stops at the first failing check and shows a single error. The order is location,
     * empty number, number format, empty password, password length, and terms.
     */
    public void onLoginClick(View view) {
        String mobileNumber = FormInputHelper.getTrimmedText(loginIdField);
        String password = FormInputHelper.getTrimmedText(passwordField);

        Boolean isValid = true;
        // Exact zeros for both coordinates mean no fix has been stored yet, so the location dialog
        // is shown instead of sending the request.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationDialog();
        } else if (mobileNumber.equals("")) {
            isValid = false;
            loginIdField.setError(getString(R.string.please_enter_mobile_number));
            loginIdField.requestFocus();
        } else if (mobileNumber.length() != 10 || !AppUtils.isValidMobileNumber(mobileNumber)) {
            isValid = false;
            loginIdField.setError(getString(R.string.please_enter_valid_mobile_number));
            loginIdField.requestFocus();
        } else if (password.equals("")) {
            isValid = false;
            passwordField.setError(getString(R.string.enter_password));
            passwordField.requestFocus();
        } else if (password.length() < 8) {
            isValid = false;
            passwordField.setError(getResources().getString(R.string.please_enter_valid_password));
            passwordField.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            isValid = false;
            String message = getResources().getString(R.string.please_check_terms_and_conditions);
            AppUtils.showToast(LoginActivity.this, MessageType.WARNING, message);
        }

        if (isValid) {
            HashMap<String, String> map = new HashMap<>();
            // The mobile number is added through ValidationUtils.putEncodedText, while the
            // password and the metadata fields are AES-encrypted directly.
            ValidationUtils.putEncodedText(loginIdField, map, "mobile_number");
            map.put("password", AppUtils.encryptAes(passwordField.getText().toString().trim()));
            map.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(this)));
            map.put("latitude", AppUtils.encryptAes(latitude.toString()));
            map.put("longitude", AppUtils.encryptAes(longitude.toString()));
            map.put("device_name", AppUtils.encryptAes(Build.MODEL));

            // Set before the request so that onResponse parses the reply with the login branch.
            requestType = loginState;
            new ApiRequest(LoginActivity.this, this, ApiUrls.LOGIN, map, this, true).execute();
        }
    }

    public void onContactClick(View view) {
        Intent intent = new Intent(this, Support.class);
        startActivity(intent);
    }

    public void onFAQClick(View view) {
        Intent intent = new Intent(this, FAQ.class);
        startActivity(intent);
    }

    public void onGoogleSignInClick(View view) {
        // Google sign-in is not supported; this always fails.
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginIdField = (EditText) findViewById(R.id.txtLoginID);
        passwordField = (EditText) findViewById(R.id.txtPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        faqLayout = (LinearLayout) findViewById(R.id.faq_layout);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        demoLayout = (LinearLayout) findViewById(R.id.demo_layout);
        registerText = (TextView) findViewById(R.id.tvRegister);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);
        LinearLayout registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
        googleSignInButton = findViewById(R.id.googleSignInButton);
        // The Google sign-in button is found and then hidden, so that path cannot be started from
        // this screen's layout.
        googleSignInButton.setVisibility(View.GONE);

        // Picks the link text for the terms checkbox from the saved language code, "hi" or "mr",
        // and uses English for any other code.
        String termsText = AppUtils.getSavedLanguage(LoginActivity.this).equals("hi") ? "नियम और शर्तों" : (AppUtils.getSavedLanguage(LoginActivity.this).equals("mr") ? "अटी व शर्तींशी" : "Terms and Conditions");
        // Tapping the linked text opens WebViewActivity with the terms URL from AppConfig.
        Pair<String, View.OnClickListener> termsConditionsLink = new Pair<>(termsText, view -> {
            Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
            intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            intent.putExtra("Url", AppConfig.TERMS_AND_CONDITIONS_URL);
            startActivity(intent);
        });
        AppUtils.setClickableLinks(termsCheckBox, termsConditionsLink);

        registerText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        loginIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Marks the login field with an error as soon as FormInputHelper.hasText reports
                // no text, for example after the user clears it.
                if (!FormInputHelper.hasText(loginIdField)) {
                    String message = getResources().getString(R.string.please_enter_valid_mobile_number);
                    loginIdField.setError(message);
                    loginIdField.requestFocus();
                }
            }
        });
        ViewUtils.setClickableViews(forgotPasswordText, registerText, loginButton, faqLayout, contactLayout, emailLayout, demoLayout, googleSignInButton);
        // Starts the permission and location flow at the end of setup, so a fix can arrive before
        // the user taps login.
        requestLocationPermission();
    }
}
