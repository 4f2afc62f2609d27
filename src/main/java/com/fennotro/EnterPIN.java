/*
 * Gates access behind a 4-digit PIN or a device biometric check, either at login or before a
 * payment or recharge step. Digits reach the PIN view only through the in-app keyboard. A complete
 * PIN, or a submit from that keyboard, is encrypted and sent for verification, while a successful
 * biometric prompt instead asks the server to regenerate the token. Both server replies come back
 * to onResponse, which uses requestCode, set just before each request, to tell them apart, then
 * stores the returned session token and calls navigateNext. navigateNext either opens the home
 * screen or finishes, and in payment mode it hands a result back to the caller.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.os.ExecutorCompat;

import com.mukesh.OtpView;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.services.ServiceConfirm;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.network.AppUtils;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import app.dialog.ConfirmDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;
import otp.OtpCompletionListener;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * Acts as the BooleanCallback for the keyboard's submit key and as the ResponseListener2 for both
 * API requests.
 */
public class EnterPIN extends AppCompatActivity implements BooleanCallback, ResponseListener2 {
    public OtpView pinView;
    public InAppKeyboard keyboard;
    public TextView forgotPinText, continueToLoginText, fingerprintLoginText;

    /**
     * The defaults mean neither login nor payment mode. With isRecharge true and serviceType left
     * empty, navigateNext falls back to ServiceConfirm.
     */
    public Boolean isLogin = false, isRecharge = false;
    public String serviceType = "";

    public BiometricPrompt biometricPrompt;

    /**
     * requestCode records which request is pending so onResponse can branch. It starts at 0, which
     * matches neither pinRequestCode nor fingerprintRequestCode, so a reply arriving before any
     * request has set it does nothing.
     */
    public Integer requestCode = 0, pinRequestCode = 1, fingerprintRequestCode = 2;

    @Override
    public void onResponse(String result, boolean isError) {
        // Error replies are ignored; this method shows no message for them.
        if(!isError) {
            if (requestCode.compareTo(pinRequestCode) == 0) {
                // The PIN endpoint signals a wrong PIN with the bare string "2" rather than JSON,
                // so it is checked before parsing.
                if (result.equals("2")) {
                    AppUtils.showToast(EnterPIN.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_pin));
                } else {
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String status = responseObj.getString("status");
                        // In the PIN branch any status other than RequestTypes.TYPE_1 is dropped
                        // silently. A parse failure or a missing key only prints a stack trace,
                        // leaving the user on this screen.
                        if (status.equals(RequestTypes.TYPE_1.toString())) {
                            String token = responseObj.getString("token");
                            // The token goes into the shared static AppUtils.sessionToken and is
                            // set before navigateNext, so it is in place before any next screen
                            // starts.
                            AppUtils.sessionToken = token;
                            navigateNext();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode.compareTo(fingerprintRequestCode) == 0) {
                try {
                    JSONObject responseObj = new JSONObject(result);
                    String status = responseObj.getString("status");
                    if (status.equals(RequestTypes.TYPE_1.toString())) {
                        String token = responseObj.getString("token");
                        AppUtils.sessionToken = token;
                        navigateNext();
                    } else {
                        AppUtils.showToast(EnterPIN.this, MessageType.ERROR, getResources().getString(R.string.failed_to_validate_fingerprint));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ForgotPIN opens on top of this screen without finishing it, so returning from there lands
     * back here.
     */
    public void onForgotPINClick(View view) {
        startActivity(new Intent(EnterPIN.this, ForgotPIN.class));
    }

    /**
     * Asks for confirmation before leaving. What each button does is decided by
     * EnterPinSubmitListener and EnterPinCancelListener, which both receive this activity.
     */
    public void onContinueToLoginClick(View view) {
        String title = getResources().getString(R.string.continue_to_login);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_go_to_login);

        DialogButton addButton = new DialogButton(getResources().getString(R.string.continue_1), R.drawable.ic_baseline_exit_to_app_24, new EnterPinSubmitListener(EnterPIN.this));
        DialogButton cancelButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new EnterPinCancelListener(EnterPIN.this));
        new ConfirmDialog(EnterPIN.this, title, message, false, addButton, cancelButton, -111, null).show();
    }

    /**
     * Runs the same availability check as onCreate with prompting on. Depending on the device
     * state, a tap either opens the biometric prompt or offers enrollment.
     */
    public void onFingerprintLoginClick(View view) {
        try {
            checkBiometricAvailability(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void validateAndSubmitPin() {
        Boolean isValid = true;

        // A PIN passes only if it is non-empty and exactly 4 characters long. For example, three
        // digits fail the length test, show the toast and return focus to the PIN view, and no
        // request is sent.
        if (FormInputHelper.otpEquals(pinView, "") || FormInputHelper.getOtpLength(pinView) != 4){
            isValid = false;
            AppUtils.showToast(EnterPIN.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_pin));
            pinView.requestFocus();
        }

        if (isValid) {
            // requestCode must be set before execute so that the reply is routed to the PIN branch
            // of onResponse.
            requestCode = pinRequestCode;
            HashMap<String, String> data = new HashMap<>();
            // The trimmed PIN is encrypted with AppUtils.encryptAes, so the plain digits are never
            // placed in the request map.
            data.put("pin", AppUtils.encryptAes(pinView.getText().toString().trim()));

            // This activity is passed as the listener, so the server reply comes back through
            // onResponse.
            ApiRequest apiRequest = new ApiRequest(EnterPIN.this, EnterPIN.this, ApiUrls.VERIFY_PIN, data, EnterPIN.this, true);
            apiRequest.execute();
        }
    }

    /**
     * Called only after a successful PIN reply or biometric reply in onResponse.
     */
    public final void navigateNext() {
        // Login mode replaces this screen with HomeActivity, so pressing back does not return to
        // PIN entry.
        if (isLogin) {
            startActivity(new Intent(EnterPIN.this, HomeActivity.class));
            finish();
        } else {
            // In payment mode the chosen Intent is never started here. It only carries the result
            // back to the activity that launched this one, with its class chosen from serviceType
            // and a Status extra of true. For example, "DTH" selects DTHCustomerInfo, while an
            // unlisted value such as "Gas" keeps the default ServiceConfirm.
            if (isRecharge) {
                Intent intent = new Intent(EnterPIN.this, ServiceConfirm.class);

                if (serviceType.equals("Mobile")) {
                    intent = new Intent(EnterPIN.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(EnterPIN.this, DTHCustomerInfo.class);
                } else if (serviceType.equals("DMT")) {
                    intent = new Intent(EnterPIN.this, DMTMoneyTransfer.class);
                } else if (serviceType.equals("GP_DMT")) {
                    intent = new Intent(EnterPIN.this, GPMoneyTransfer.class);
                } else if(serviceType.equals("AePS Transfer")) {
                    intent = new Intent(EnterPIN.this, AEPSFundTransfer.class);
                } else if(serviceType.equals("AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, SettlementTransfer.class);
                } else if(serviceType.equals("Internal Payment Transfer")) {
                    intent = new Intent(EnterPIN.this, InternalPaymentTransfer.class);
                } else if(serviceType.equals("InstantPay AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, AEPSSettlement.class);
                } else if(serviceType.equals("INST_PAY_DMT")) {
                    intent = new Intent(EnterPIN.this, INSTPayMoneyTransfer.class);
                } else if(serviceType.equals("EKO_DMT")) {
                    intent = new Intent(EnterPIN.this, EkoMoneyTransfer.class);
                } else if (serviceType.equals("NETLINK_DMT")) {
                    intent = new Intent(EnterPIN.this, NetlinkMoneyTransfer.class);
                } else if (serviceType.equals("TELDEVIK_DMT")) {
                    intent = new Intent(EnterPIN.this, TeldevikMoneyTransfer.class);
                } else if (serviceType.equals("Teldevik AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, TeldevikAEPSSettlement.class);
                } else if (serviceType.equals("Offline Bank Transfer")) {
                    intent = new Intent(EnterPIN.this, EkoOfflineBankTransfer.class);
                }

                intent.putExtra("Status", true);
                setResult(RESULT_OK, intent);
            }
            // When neither login nor payment mode is set, the activity just finishes without
            // calling setResult, so the caller gets Android's default cancelled result.
            finish();
        }
    }

    @Override
    public void onResult(Boolean status) {
        if (status) {
            validateAndSubmitPin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only in login mode. In other modes it behaves normally and
        // closes this screen.
        if (isLogin) {
            String title = getResources().getString(R.string.exit);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);

            DialogButton addButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_exit_to_app_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();

                    // Confirming sends the user to the launcher home screen, finishes this
                    // activity and then ends the whole process with System.exit.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    EnterPIN.this.startActivity(intent);
                    EnterPIN.this.finish();
                    System.exit(0);
                }
            });

            DialogButton cancelButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                }
            });
            new ConfirmDialog(EnterPIN.this, title, message, false, addButton, cancelButton, -111, null).show();
        } else {
            super.onBackPressed();
        }
    }

    public final void checkBiometricAvailability(Boolean showPrompt) {
        try {
            BiometricManager biometricManager = BiometricManager.from(EnterPIN.this);
            // BIOMETRIC_WEAK accepts any biometric class the device offers. Results with no case
            // here, such as a required security update, leave the UI unchanged.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    // Without usable hardware the fingerprint option is hidden, even if onCreate
                    // has just made it visible.
                    fingerprintLoginText.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    fingerprintLoginText.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // With no biometric enrolled, the dialog appears only when showPrompt is true.
                    // onCreate and the fingerprint link both pass true, so this dialog can appear
                    // as soon as the screen opens.
                    if (showPrompt) {
                        String title = getResources().getString(R.string.app_name);
                        String message = getResources().getString(R.string.fingerprint_message);
                        DialogButton addButton = new DialogButton(getResources().getString(R.string.register), R.drawable.ic_baseline_add_task_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AbstractDialog) dialog).dismiss();

                                Intent enroll;
                                // The enrollment screen depends on the API level. Android 11 and
                                // up gets the biometric enrollment action, asking for strong
                                // biometrics or a device credential. Android 9 and 10 get the
                                // fingerprint enrollment action, and older versions fall back to
                                // security settings.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    enroll = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                                    enroll.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    enroll = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                                } else {
                                    enroll = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                }
                                EnterPIN.this.startActivityForResult(enroll, 1234);
                            }
                        });
                        DialogButton cancelButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AbstractDialog) dialog).dismiss();
                            }
                        });
                        new ConfirmDialog(EnterPIN.this, title, message, false, addButton, cancelButton, -111, null).show();
                    }
                    break;
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    // Finding biometrics available never starts the prompt by itself; the prompt
                    // starts only when showPrompt asks for it.
                    if (showPrompt) {
                        startFingerprintAuth();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startFingerprintAuth() {
        try {
            Executor executor;
            // Callbacks run on the main thread, through getMainExecutor from API 28 and through a
            // Handler on the main looper before that, so the toast and the request code run on the
            // UI thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                executor = getMainExecutor();
            } else {
                executor = ExecutorCompat.create(new Handler(getMainLooper()));
            }
            biometricPrompt = new BiometricPrompt(EnterPIN.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {

                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    // A fingerprint match sends no PIN. The server is only asked to regenerate the
                    // token, and requestCode routes its reply to the fingerprint branch of
                    // onResponse.
                    requestCode = fingerprintRequestCode;
                    HashMap<String, String> data = new HashMap<>();
                    data.put("regenerate_token", AppUtils.encryptAes("1"));

                    ApiRequest apiRequest = new ApiRequest(EnterPIN.this, EnterPIN.this, ApiUrls.REGENERATE_TOKEN, data, EnterPIN.this, true);
                    apiRequest.execute();
                }

                @Override
                public void onAuthenticationFailed() {
                    AppUtils.showToast(EnterPIN.this, MessageType.ERROR, getResources().getString(R.string.authentication_failed));
                }
            });

            String title = getResources().getString(R.string.login_using_fingerprint);
            String message = getResources().getString(R.string.login_using_your_fingerprint_registered_on_device);
            // The negative button text is required because the prompt allows no device-credential
            // fallback. Pressing that button closes the prompt, and the resulting
            // onAuthenticationError call is ignored, which leaves PIN entry available.
            String negativeText = getResources().getString(R.string.login_using_pin);

            // Throws if the title or the negative button text is empty
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(message)
                    .setNegativeButtonText(negativeText)
                    .build();
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);

        pinView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        forgotPinText = findViewById(R.id.tvForgotPIN);
        continueToLoginText = findViewById(R.id.tvContinueToLogin);
        fingerprintLoginText = findViewById(R.id.tvLoginUsingFingerprint);

        // Consuming every touch keeps the system keyboard from opening on the PIN view, so digits
        // can come only from the in-app keyboard.
        pinView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The keyboard writes through an InputConnection taken from the PIN view itself, so its
        // keys edit the PIN view's text as typed input.
        InputConnection ic = pinView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("fingerprint_pref", MODE_PRIVATE);
        // Fingerprint login is offered when the preference has never been saved or is true, so it
        // is on by default. Only a stored false skips this block.
        if (!sharedPreferences.contains("login_using_fingerprint") || sharedPreferences.getBoolean("login_using_fingerprint", false)) {
            // Show option for fingerprint login.
            fingerprintLoginText.setVisibility(View.VISIBLE);
            checkBiometricAvailability(true);
        }

        Intent intent = getIntent();
        // An intent with the isLogin extra never has its payment extras read. An intent missing
        // either isRecharge or ServiceType keeps both defaults, so navigateNext just finishes.
        if (intent.hasExtra("isLogin")) {
            isLogin = intent.getBooleanExtra("isLogin", false);
        } else if (intent.hasExtra("isRecharge") && intent.hasExtra("ServiceType")) {
            isRecharge = intent.getBooleanExtra("isRecharge", false);
            serviceType = intent.getStringExtra("ServiceType");
        }

        // Completing the PIN in the view submits it with no separate button. The keyboard's submit
        // key reaches the same validateAndSubmitPin through onResult.
        pinView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                validateAndSubmitPin();
            }
        });

        ViewUtils.applyFont(forgotPinText, continueToLoginText, fingerprintLoginText);
    }
}
