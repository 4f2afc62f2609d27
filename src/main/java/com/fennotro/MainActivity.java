/*
 * Acts as the launch screen that decides where the user goes next. onCreate records whether the
 * launch came from a notification and calls checkInternetConnection. That method either loops
 * through a retry/settings dialog or moves on to initRemoteConfig, which sets up Remote Config,
 * schedules a background fetch and, unless turn_app_off is set, starts checkGoogleLogin. Saved
 * Google or mobile credentials trigger an ApiRequest whose reply reaches onResponse, and loginMode
 * tells it which request the reply answers. With nothing saved, the user is sent to the intro or
 * login screen; loginMode, email and the static session fields in AppUtils are the state shared
 * along this path.
 */
package com.fennotro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fennotro.data.RemoteConfigFetcherWorker;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.NetworkUtils;
import app.network.LoginRouter;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * onResponse is the ResponseListener2 callback through which the login replies handled below
 * arrive.
 */
public class MainActivity extends AppCompatActivity implements ResponseListener2 {

    /**
     * Set from the IsNotification launch extra; only the mobile-login path forwards it to
     * LoginRouter.
     */
    public Boolean isFromNotification = false;
    /**
     * Tells onResponse which request is pending: 0 until a login starts, then mobileLoginMode or
     * googleLoginMode, set just before each ApiRequest runs; with 0 neither branch of onResponse
     * matches.
     */
    public Integer loginMode = 0;
    public final Integer mobileLoginMode = 1;
    public final Integer googleLoginMode = 2;
    /**
     * Keeps the decryptAes output read in checkGoogleLogin so onResponse can pass it on to
     * saveGoogleLogin after the server replies.
     */
    public String email = "";
    /**
     * Compared with compareTo results, so a match means the two Integers are equal: loginMode 2
     * against googleLoginMode 2 gives 0.
     */
    public static final int defaultCode = 0;

    /**
     * Enqueues one RemoteConfigFetcherWorker run that WorkManager starts only once a network
     * connection is available.
     */
    public final void scheduleRemoteConfigFetch(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest fetchWorker = new OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker.class)
                .setConstraints(constraints)
                .build();

        // With KEEP, a request under the same unique name that is still pending or running stays
        // in place and this new one is dropped, so repeated launches do not stack fetches.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "RemoteConfigFetcherWorker",
                ExistingWorkPolicy.KEEP,
                fetchWorker
        );
    }

    public final void initRemoteConfig() {
        // Setup errors are only printed, so a failure here still lets the flag check and the login
        // flow below run.
        try {
            FirebaseApp.initializeApp(this);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // The XML defaults give keys such as turn_app_off a value before any fetched config
            // has been activated.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            scheduleRemoteConfigFetch(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fetch runs later on the worker, so this read does not wait for it and sees whatever
        // values are active or defaulted right now; any exception counts as the app being on.
        boolean isAppTurnOff;
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            isAppTurnOff = firebaseRemoteConfig.getBoolean("turn_app_off");
        } catch (Exception e) {
            e.printStackTrace();
            isAppTurnOff = false;
        }

        // Only when the app is not switched off does the login chain start; otherwise this method
        // just shows the dialog and routes nowhere.
        if (!isAppTurnOff) {
            checkGoogleLogin();
        } else {
            String currentCustomerId = AppUtils.sessionCustomerId;
            // Blocking, non-cancelable dialog shown while the app is switched off remotely
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(LayoutInflater.from(this).inflate(R.layout.system_down_view, null));
            builder.setCancelable(false);
            Dialog dialog = builder.create();
            // A transparent window background lets only the inflated system_down_view layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-entered from the retry button and from onActivityResult, so it runs once per connectivity
     * attempt until NetworkUtils reports a connection.
     */
    public final void checkInternetConnection() {
        if (NetworkUtils.isConnected(MainActivity.this)) {
            initRemoteConfig();
        } else {
            String title = getResources().getString(R.string.no_internet);
            String message = getResources().getString(R.string.no_internet_msg);
            String buttonName1 = getResources().getString(R.string.retry);
            AbstractDialog.OnClickListener actionCallback1 = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int action) {
                    AbstractDialog actionDialog = (AbstractDialog) dialogView;
                    // Dismissing before checking again means a device that is still offline gets
                    // one fresh dialog rather than a second one on top.
                    actionDialog.dismiss();

                    checkInternetConnection();
                }
            };
            DialogButton positiveButton = new DialogButton(buttonName1, R.drawable.ic_baseline_replay_24, actionCallback1);

            String buttonName2 = getResources().getString(R.string.go_to_settings);
            AbstractDialog.OnClickListener actionCallback2 = new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogView, int action) {

                    // From Android Q the connectivity panel opens over the app and the dialog
                    // stays up for the user to press retry; older versions dismiss it and open the
                    // full settings screen for a result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                        startActivity(panelIntent);
                    } else {
                        AbstractDialog actionDialog = (AbstractDialog) dialogView;
                        actionDialog.dismiss();

                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        } else {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        }
                        // Request code 101 is matched in onActivityResult, which re-runs the
                        // connectivity check when the user comes back.
                        startActivityForResult(intent, 101);
                    }
                }
            };
            DialogButton negativeButton = new DialogButton(buttonName2, R.drawable.ic_baseline_settings_24, actionCallback2);
            ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this, title, message, false, positiveButton, negativeButton, -111, null);
            confirmDialog.show();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are ignored entirely, leaving the activity on screen.
        if (!isError) {
            // Mobile-login replies: plain sentinel strings matching RequestTypes names each show
            // their message and send the user to LoginActivity; anything else is parsed as JSON.
            if (loginMode.compareTo(mobileLoginMode) == defaultCode) {
                if (response.equals(RequestTypes.ACCOUNT_DEACTIVATED.toString())) {
                    AppUtils.showToast(MainActivity.this, MessageType.ERROR, getResources().getString(R.string.account_deactive));
                    openLoginScreen();
                } else if (response.equals(RequestTypes.ERROR.toString())) {
                    AppUtils.showToast(MainActivity.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                    openLoginScreen();
                } else if (response.equals(RequestTypes.INVALID_PASSWORD.toString())) {
                    AppUtils.showToast(MainActivity.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_password));
                    openLoginScreen();
                } else if (response.equals(RequestTypes.NOT_FOUND.toString())) {
                    AppUtils.showToast(MainActivity.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
                    openLoginScreen();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        // Success is recognised by comparing status with the text of
                        // RequestTypes.SUCCESS, whereas the Google branch expects the literal "1".
                        if (status.equals(RequestTypes.SUCCESS.toString())) {
                            // Held in static AppUtils fields so they outlive this activity within
                            // the process.
                            AppUtils.sessionCustomerId = jsonObject.getString("customer_id");
                            AppUtils.sessionToken = jsonObject.getString("token");
                            String firebaseToken = "";
                            // firebase_token is optional in the reply; when the key is missing the
                            // initial value is passed to LoginRouter.
                            if (jsonObject.has("firebase_token")) {
                                firebaseToken = jsonObject.getString("firebase_token");
                            }

                            LoginRouter loginRouter = new LoginRouter(false, isFromNotification, firebaseToken);
                            loginRouter.verifyDeviceToken(MainActivity.this, MainActivity.this);
                        } else {
                            AppUtils.showToast(MainActivity.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                            openLoginScreen();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (loginMode.compareTo(googleLoginMode) == defaultCode) {
                if (response.equals(RequestTypes.CANCEL_FAILED.toString())) {
                    checkMobileLogin();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String customerId = jsonObject.getString("customer_id");
                            String sessionToken = jsonObject.getString("token");
                            String pass = jsonObject.getString("password");

                            saveGoogleLogin(customerId, sessionToken, email, pass);
                        } else {
                            AppUtils.showToast(MainActivity.this, MessageType.ERROR, getResources().getString(R.string.something_went_wrong));
                            openLoginScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("Version v1.3");

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        Boolean enable = true;
        // Crash collection is switched on at runtime on every launch.
        crashlytics.setCrashlyticsCollectionEnabled(enable);

        AppUtils.subscribeToTopic("all");
        Intent intent = getIntent();
        // Only an explicit extra overrides the false default.
        if (intent.hasExtra("IsNotification")) {
            isFromNotification = intent.getBooleanExtra("IsNotification", false);
        }

        TextView mTextView = findViewById(R.id.textView);
        mTextView.setVisibility(View.GONE);

        // Starts the routing chain; every later step waits on the connectivity result.
        checkInternetConnection();
    }

    /**
     * Tries Google login first, which needs both keys present and is_google_login true; any other
     * case falls through to checkMobileLogin.
     */
    public final void checkGoogleLogin() {
        SharedPreferences settings = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        if (settings.contains("is_google_login") && settings.contains("email")) {
            Boolean isGoogleLogin = settings.getBoolean("is_google_login", false);
            if (isGoogleLogin) {
                String encryptedEmail = settings.getString("email", "");
                // The field keeps the decryptAes output, and encryptAes is applied again to build
                // the request value.
                email = AppUtils.decryptAes(encryptedEmail);

                HashMap<String, String> getDetails = new HashMap<>();
                getDetails.put("email", AppUtils.encryptAes(email));

                // Set before execute so onResponse routes the reply into the Google branch.
                loginMode = googleLoginMode;
                ApiRequest apiRequest = new ApiRequest(MainActivity.this, MainActivity.this, ApiUrls.GOOGLE_LOGIN, getDetails, MainActivity.this, true);
                apiRequest.execute();
            } else {
                checkMobileLogin();
            }
        } else {
            checkMobileLogin();
        }
    }

    /**
     * Falls back to saved mobile credentials; with none saved, the user goes to the intro on a
     * first open or to LoginActivity afterwards.
     */
    public final void checkMobileLogin() {
        SharedPreferences settings = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        if (settings.contains("username") && settings.contains("password")) {
            String encryptedEmail = settings.getString("username", "");
            String encryptedPassword = settings.getString("password", "");

            // This local email holds the username value and is sent as mobile_number; it shadows
            // the email field, which stays unchanged.
            String email = AppUtils.decryptAes(encryptedEmail);
            String password = AppUtils.decryptAes(encryptedPassword);

            HashMap<String, String> getDetails = new HashMap<>();
            getDetails.put("mobile_number", AppUtils.encryptAes(email));
            getDetails.put("password", AppUtils.encryptAes(password));
            getDetails.put("ip", AppUtils.encryptAes(NetworkUtils.getIpAddress(MainActivity.this)));
            getDetails.put("latitude", AppUtils.encryptAes(""));
            getDetails.put("longitude", AppUtils.encryptAes(""));
            getDetails.put("device_name", AppUtils.encryptAes(android.os.Build.MODEL));

            // Set before execute so onResponse routes the reply into the mobile branch.
            loginMode = mobileLoginMode;
            ApiRequest apiRequest = new ApiRequest(MainActivity.this, MainActivity.this, ApiUrls.LOGIN, getDetails, MainActivity.this, false);
            apiRequest.execute();
        } else {

            // A missing is_first_app_open key is treated like true, so a fresh install sees
            // StartActivity, which writes false for later launches.
            SharedPreferences appOpenLogin = getSharedPreferences("app_open_pref", Context.MODE_PRIVATE);
            if (appOpenLogin.contains("is_first_app_open")) {
                Boolean isFirstAppOpen = appOpenLogin.getBoolean("is_first_app_open", true);
                if(!isFirstAppOpen) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }else{
                    startActivity(new Intent(MainActivity.this, StartActivity.class));
                }
            }else {
                startActivity(new Intent(MainActivity.this, StartActivity.class));
            }
            // Finishing takes this launch screen off the back stack whichever screen was started.
            finish();
        }
    }

    /**
     * Called after each error toast in onResponse; finishing keeps back navigation from returning
     * to the launch screen.
     */
    public final void openLoginScreen() {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Puts the session into AppUtils, records the Google login in google_login_pref so
     * checkGoogleLogin finds it on the next launch, then hands off to LoginRouter.
     */
    public final void saveGoogleLogin(String customerId, String token, String email, String password) {
        AppUtils.sessionCustomerId = customerId;
        AppUtils.sessionToken = token;

        SharedPreferences settings = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encryptAes(email));
        editor.putString("pass", AppUtils.encryptAes(password));
        // commit writes synchronously, so the preference is on disk before routing continues.
        editor.commit();

        // Unlike the mobile path, the notification flag is not forwarded here; both arguments are
        // false.
        LoginRouter loginRouter = new LoginRouter(false, false);
        loginRouter.verifyDeviceToken(MainActivity.this, MainActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 re-runs the Google check only on RESULT_OK; code 101 is the settings screen
        // opened from the offline dialog and re-runs the connectivity check whatever the result.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                checkGoogleLogin();
            }
        } else if (requestCode == 101) {
            checkInternetConnection();
        }
    }
}
