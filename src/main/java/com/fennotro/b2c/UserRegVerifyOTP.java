/*
 * Verifies a mobile number with Firebase phone authentication during registration. onCreate reads
 * Name, Email and Mobile from the launching intent. When the number is non-empty, it asks Firebase
 * to send a code to the number with a +91 prefix. The callbacks store the verification id and
 * resend token, start the countdown, sign in directly when Firebase verifies on its own, or report
 * failures. The six-digit code is entered only through the in-app keyboard. A completed entry or a
 * keyboard submit calls verifyOtp, which builds a credential and signs in, with OtpVerifyListener
 * receiving the result.
 */
package com.fennotro.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import com.google.firebase.auth.PhoneAuthCredential;

import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ViewUtils;

public class UserRegVerifyOTP extends AppCompatActivity implements BooleanCallback {
    /**
     * Matches the 60-second timeout passed to verifyPhoneNumber, so the on-screen countdown and
     * the Firebase timeout last equally long.
     */
    public Long timeoutMillis = 60000L;
    public String mobileNumber;

    public enum TimerStatus {STARTED, STOPPED}

    /**
     * Set by onCodeSent and passed back by onResendCodeClick, so Firebase resends for the same
     * number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public FirebaseAuth auth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Id of the last code sent, which verifyOtp pairs with the typed code. It stays null until
     * onCodeSent runs.
     */
    public String verificationId;
    public static final int defaultIndex = 0;
    /**
     * True from a successful verifyPhoneNumber request until a callback reports completion or
     * failure.
     */
    public boolean verifyInProgress;
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView countText, resendText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg_verify_otp);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);
        auth = FirebaseAuth.getInstance();

        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onCodeSent(String verifyId, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = verifyId;
                resendToken = token;

                // Shows the full 60 before the first tick, hides the resend link and reveals the
                // countdown row until the timer finishes.
                countText.setText("60");
                resendText.setVisibility(View.GONE);

                resendLayout.setVisibility(View.VISIBLE);
                // The 1000 ms interval moves the count once per second.
                OtpCountDownTimer countDownTimer = new OtpCountDownTimer(UserRegVerifyOTP.this, timeoutMillis, 1000);
                countDownTimer.start().start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase can verify the number without a typed code. The credential it supplies
                // signs in through the same result listener as a typed code.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(UserRegVerifyOTP.this, new OtpVerifyListener(UserRegVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException ex) {
                verifyInProgress = false;
                // Only the last branch shows the resend link again. For an invalid number or too
                // many requests, the link stays hidden.
                if (ex instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                } else if (ex instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, MessageType.WARNING, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(UserRegVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.cannot_send_otp));
                    resendText.setVisibility(View.VISIBLE);
                }
            }
        };

        Intent intent = getIntent();
        // All three extras must be present. Otherwise no code is requested and verificationId
        // stays null.
        if (intent.hasExtra("Name") && intent.hasExtra("Email") && intent.hasExtra("Mobile")) {
            String name = intent.getStringExtra("Name");
            String email = intent.getStringExtra("Email");
            mobileNumber = intent.getStringExtra("Mobile");

            boolean isAllDetailsFetched = false;
            try {
                // An empty or null number only shows a toast, and no code is requested.
                if (TextUtils.isEmpty(mobileNumber)) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                } else {
                    isAllDetailsFetched = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isAllDetailsFetched) {
                try {
                    // The number is sent in international form, so 12345 becomes +9112345.
                    // verifyInProgress is set only if the call returns without throwing.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + "91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.underline(resendText);

        // Consumes every touch, so the field cannot be tapped into. Digits arrive only from
        // InAppKeyboard, which writes through the InputConnection taken from this view.
        otpView.setOnTouchListener((v, event) -> true);

        InputConnection mInputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(mInputConnection);

        keyboard.setSubmitListener(this);

        // Entering the last digit starts verification at once, without a submit press.
        otpView.setOtpCompletionListener(otp -> verifyOtp());
    }

    public final void verifyOtp() {
        boolean isFormValid = true;
        // An empty entry, or one that is not exactly six characters, shows an error, refocuses the
        // field and sends nothing to Firebase.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            isFormValid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (isFormValid) {
            String verifyId = verificationId;
            String verifyCode = otpView.getText().toString().trim();

            try {
                // Any exception from building the credential or starting sign-in is printed, and
                // the user stays on this screen.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verifyId, verifyCode);
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(this, new OtpVerifyListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResendCodeClick(View view) {
        try {
            // Reuses the stored resendToken. When a new code goes out, onCodeSent replaces the id
            // and token and restarts the countdown.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + "91" + mobileNumber, 60L, TimeUnit.SECONDS, this, verificationCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Boolean val) {
        if (val) {
            verifyOtp();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the in-progress flag across recreation. onRestoreInstanceState reads it back,
        // including the call made from onCreate.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }
}
