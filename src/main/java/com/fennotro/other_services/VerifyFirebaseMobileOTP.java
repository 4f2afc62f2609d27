/*
 * Verifies a mobile number with Firebase phone auth. onCreate reads the number from the intent and
 * asks PhoneAuthProvider to send a code to it with the +91 prefix. The callbacks object handles
 * the outcome: onCodeSent stores the verification ID and resend token and starts the countdown.
 * onVerificationCompleted signs in directly with the credential Firebase supplies, and
 * onVerificationFailed shows a toast. When six digits are entered, verifyOtp builds a credential
 * from the stored verification ID and signs in. Both sign-in paths report to
 * OtpVerificationCompleteListener. verifyInProgress is saved and restored when the activity is
 * recreated.
 */
package com.fennotro.other_services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ViewUtils;

public class VerifyFirebaseMobileOTP extends AppCompatActivity implements BooleanCallback {

    /**
     * The same FirebaseAuth instance serves both the auto-completed and the manual sign-in.
     */
    public FirebaseAuth auth;
    /**
     * Set only in onCodeSent. Until then, verifyOtp has no ID to build a credential from, and any
     * exception there is caught and logged.
     */
    public String verificationId;
    /**
     * Passed with the resend request so Firebase resends to the same number; null until onCodeSent
     * runs.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public InAppKeyboard keyboard;
    /**
     * True from a verifyPhoneNumber call that returned without throwing until the completed or
     * failed callback; it is the only state kept across recreation.
     */
    public boolean verifyInProgress = false;
    public String mobileNumber = "";
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    public Long timeoutMillis = 60000L;
    /** Set to STOPPED by OtpCountDownTimer when the resend countdown ends. */
    public TimerStatus timerStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_o_t_p);

        // Called early so verifyInProgress is restored before the verification request below; the
        // framework calls onRestoreInstanceState again after onStart.
        if(savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);

        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // The callbacks must exist before verifyPhoneNumber runs below, because the first request
        // and every resend pass this object.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationid, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                verificationId = verificationid;
                resendToken = forceResendingToken;
                // Resets the display to 60, which equals timeoutMillis / 1000 and the 60 second
                // timeout passed to verifyPhoneNumber.
                countText.setText(String.valueOf(60));
                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                // OtpCountDownTimer receives this activity, the 60,000 ms duration and a 1,000 ms
                // tick.
                new OtpCountDownTimer(VerifyFirebaseMobileOTP.this, timeoutMillis, 1000L).start().start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;
                try{
                    // Tying the listener to this activity means the Task drops it when the
                    // activity stops, so the result isn't delivered to a stopped screen.
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyFirebaseMobileOTP.this, new OtpVerificationCompleteListener(VerifyFirebaseMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only the generic failure branch reveals the resend link; the invalid-number and
                // too-many-requests branches leave it as it is.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this,
                            MessageType.ERROR,
                            VerifyFirebaseMobileOTP.this.getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this,
                            MessageType.WARNING,
                            VerifyFirebaseMobileOTP.this.getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this,
                            MessageType.ERROR,
                            VerifyFirebaseMobileOTP.this.getResources().getString(R.string.cannot_send_otp));
                    resendText.setVisibility(View.VISIBLE);
                }
            }
        };

        Intent i = getIntent();
        // Without the MobileNumber extra, no code is requested and the screen just waits.
        if(i.hasExtra("MobileNumber")) {
            mobileNumber = i.getStringExtra("MobileNumber");

            boolean validInputs = true;

            try {
                // An empty or null number is rejected here, before Firebase is contacted.
                if (TextUtils.isEmpty(mobileNumber)) {
                    validInputs = false;
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this,
                            MessageType.ERROR,
                            VerifyFirebaseMobileOTP.this.getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
                validInputs = false;
            }

            if (validInputs) {
                try {
                    // The number gets +91 prepended; the 60 second timeout matches the on-screen
                    // countdown.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            "+91" + mobileNumber,
                            60L,
                            TimeUnit.SECONDS,
                            VerifyFirebaseMobileOTP.this,
                            callbacks
                    );
                    // Set only after verifyPhoneNumber returns without throwing.
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.underline(resendText);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(otp -> {
            verifyOtp();
        });
    }

    public void onResendCodeClick(View view) {
        try {
            // Same request as in onCreate plus resendToken, so Firebase resends to the same
            // number, and onCodeSent runs again to restart the countdown.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobileNumber,
                    60L,
                    TimeUnit.SECONDS,
                    VerifyFirebaseMobileOTP.this,
                    callbacks,
                    resendToken
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyOtp() {
        Boolean valid = true;

        // An empty field or any length other than 6 stops here with a toast, and no credential is
        // built.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(VerifyFirebaseMobileOTP.this,
                    MessageType.ERROR,
                    VerifyFirebaseMobileOTP.this.getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            String enteredOtp = otpView.getText().toString().trim();

            try {
                // The code is checked by Firebase, not locally: the credential pairs the entered
                // digits with the verification ID from onCodeSent.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, enteredOtp);

                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyFirebaseMobileOTP.this, new OtpVerificationCompleteListener(VerifyFirebaseMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(Boolean move) {
        if (move) {
            verifyOtp();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only verifyInProgress is kept. verificationId and resendToken aren't saved, so after
        // recreation they stay null until onCodeSent runs again.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }
}
