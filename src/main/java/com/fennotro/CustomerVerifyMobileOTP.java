/*
 * Collects a six-digit phone OTP through an in-app keyboard and signs the user in with Firebase
 * phone auth. onCreate reads the number from the launching intent and starts verifyPhoneNumber.
 * The shared callbacks then do one of three things: store the verificationId and resend token and
 * start the resend countdown, sign in directly on automatic verification, or show a toast on
 * failure. Both a completed OTP entry and the keyboard's submit go through verifyOtp, and every
 * sign-in result is handled by MobileOtpListener.
 */
package com.fennotro;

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
import com.mukesh.OtpView;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ViewUtils;
import com.mukesh.OnOtpCompletionListener;

/**
 * Implements BooleanCallback so the InAppKeyboard submit listener can call back into onResult.
 */
public class CustomerVerifyMobileOTP extends AppCompatActivity implements BooleanCallback {
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    /**
     * verificationId stays null until onCodeSent runs, and mobileNumber and referCode stay empty
     * unless the intent carries both extras.
     */
    public String mobileNumber = "", verificationId, referCode = "";
    public FirebaseAuth auth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Set by onCodeSent and handed back by onResendCodeClick so Firebase can resend to the same
     * number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public static final int ZERO = 0;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    /**
     * 60000 ms matches the "60" written into countText and the 60-second timeout passed to
     * verifyPhoneNumber.
     */
    public Long timerDuration = 60000L;
    /**
     * True from a successful verifyPhoneNumber call until the callbacks report completion or
     * failure, and kept across recreation under "key_verify_in_progress".
     */
    public boolean verifyInProgress = false;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_mobile_o_t_p);

        // Reads the saved flag during creation; the framework's own onRestoreInstanceState call
        // later sets the same value again.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);
        auth = FirebaseAuth.getInstance();

        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The parameter shadows the field, so the activity's field is assigned through the
                // qualified this.
                CustomerVerifyMobileOTP.this.verificationId = verificationId;
                resendToken = token;

                // Resets the visible countdown to 60 seconds; the timer ticks every 1000 ms from
                // timerDuration.
                countText.setText("60");

                TimerStatus status = TimerStatus.STARTED;
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                new MobileOtpCountDownTimer(CustomerVerifyMobileOTP.this, timerDuration, 1000L).start().start();
            }

            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                // Firebase supplied a credential without the user typing the code, so it signs in
                // directly with the same listener verifyOtp uses.
                verifyInProgress = false;
                try{
                    auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileOtpListener(CustomerVerifyMobileOTP.this));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                // Only the generic failure branch shows the resend text; the invalid-number and
                // too-many-requests cases leave it hidden.
                if(e instanceof FirebaseAuthInvalidCredentialsException){
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                }
                else if (e instanceof FirebaseTooManyRequestsException){
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, MessageType.WARNING, getResources().getString(R.string.cannot_send_otp));
                }
                else {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, MessageType.ERROR, getResources().getString(R.string.cannot_send_otp));
                    resendText.setVisibility(View.VISIBLE);
                }
            }
        };

        Intent intent = getIntent();
        // Both extras are required; without them no code is requested and verificationId stays
        // null.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")){
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");

            boolean validate = false;
            try{
                // Only emptiness is checked, and the number is sent with a fixed "+91" prefix, so
                // 1234567890 becomes +911234567890.
                if(!TextUtils.isEmpty(mobileNumber)){
                    validate = true;
                }else{
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            if(validate){
                try{
                    PhoneAuthProvider.getInstance()
                            .verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, CustomerVerifyMobileOTP.this, callbacks);
                    // The flag is set only if verifyPhoneNumber returned without throwing.
                    verifyInProgress = true;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyStyle(resendText);

        // Consumes every touch, so taps never reach the OtpView itself; digits arrive only through
        // InAppKeyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The OtpView's InputConnection lets InAppKeyboard type into it directly.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Fires once every digit slot is filled, so entry verifies without a button press.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    /**
     * Rejects empty or non-six-digit input with a toast, then builds a credential from the stored
     * verificationId and the trimmed text. Any exception from building the credential or starting
     * sign-in is only printed, so the user sees nothing in that case.
     */
    public final void verifyOtp() {
        Boolean valid = true;
        if(FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(CustomerVerifyMobileOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid){
            try {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try{
                    auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileOtpListener(CustomerVerifyMobileOTP.this));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(Boolean value) {
        // Only a true submit value triggers verification; false is ignored.
        if (value) {
            verifyOtp();
        }
    }

    /**
     * Reuses the same callbacks, so a new onCodeSent replaces verificationId and the token and
     * restarts the countdown.
     */
    public void onResendCodeClick(View view) {
        try{
            PhoneAuthProvider.getInstance()
                    .verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, CustomerVerifyMobileOTP.this, callbacks, resendToken);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only verifyInProgress is restored for this screen.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }
}
