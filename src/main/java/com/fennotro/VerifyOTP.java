/*
 * Verifies ownership of a mobile number with an SMS code through Firebase phone authentication. On
 * creation it restores saved verification state, builds the callbacks and, if the intent carries a
 * non-empty "MobileNumber", requests a code. The code id and resend token come back in onCodeSent,
 * which starts the countdown. validateOtp combines that id with the six typed digits, while
 * automatic verification supplies a credential directly; both sign in through VerifyOtpListener.
 * verifyInProgress and verificationId are written to and read from the instance-state bundle, so
 * recreation does not lose the pending verification.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ViewUtils;
import otp.OtpCompletionListener;

public class VerifyOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Null until a code is sent or restored; validateOtp cannot build a credential without it.
     */
    public String verificationId, mobileNumber = "";
    public FirebaseAuth auth;
    /**
     * Needed by onResendCodeClick to request another code for the same number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public TextView resendText, countText;

    @Override
    public void onResult(Boolean hasResult) {
        // Submit on the in-app keyboard reports true here and runs the same check as a completed
        // entry.
        if(hasResult) {
            validateOtp();
        }
    }

    public static final int defaultCode = 0;
    public Long timeout = 60000L;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public VerifyOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
        verifyInProgress = false;
    }

    public final void validateOtp() {
        Boolean status = true;
        // A blank entry, or one that is not exactly six characters long, is refused with a toast
        // and the field is refocused.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            status = false;
            AppUtils.showToast(VerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if(status) {
            String code = otpView.getText().toString().trim();

            try {
                // Any failure to build the credential or start sign-in is only printed; this
                // method shows the user no message.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    // Sign-in finishes asynchronously in VerifyOtpListener, which is registered
                    // against this activity and so is removed when the activity stops.
                    auth.signInWithCredential(credential).addOnCompleteListener(this, new VerifyOtpListener(this));
                } catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);
        // Restored early so the verificationId from before recreation is in place before the user
        // types a code.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String msgid, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = msgid;
                resendToken = token;

                // A new code resets the counter to "60", hides the resend link and shows the
                // countdown area.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);

                // Counts down timeout, 60000 ms, in 1000 ms ticks.
                OtpCountDownTimer timer = new OtpCountDownTimer(VerifyOTP.this, timeout, 1000L);
                timer.start().start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Automatic verification hands over a complete credential, so sign-in starts
                // without the typed code.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new VerifyOtpListener(VerifyOTP.this));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException exception) {
                verifyInProgress = false;

                // Invalid-credential failures keep this invalid-number error; too-many-requests
                // becomes a cannot-send warning, and other failures show cannot-send as an error
                // and reveal the resend link.
                Integer messageType = MessageType.ERROR;
                String message = getResources().getString(R.string.invalid_mobile_number);

                if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                } else if (exception instanceof FirebaseTooManyRequestsException) {
                    messageType = MessageType.WARNING;
                    message = getResources().getString(R.string.cannot_send_otp);
                } else {
                    message = getResources().getString(R.string.cannot_send_otp);
                    resendText.setVisibility(View.VISIBLE);
                }
                AppUtils.showToast(VerifyOTP.this, messageType, message);

            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");

            Boolean status = false;
            try {
                // An empty extra stops with a toast, and no code is requested.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    status = true;
                } else {
                    AppUtils.showToast(VerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (status) {
                try {
                    // The number is sent with a "+91" prefix and a 60-second timeout;
                    // verifyInProgress is set only when the call returned without throwing.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, VerifyOTP.this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyStyle(resendText);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps away from the OTP view, so the only input is
                // what the in-app keyboard sends.
                return true;
            }
        });

        // The keyboard feeds digits into the OTP view through this connection, taken from the view
        // itself.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                validateOtp();
            }
        });

    }

    public void onResendCodeClick(View view) {
        try {
            // The stored resendToken lets Firebase send a fresh code, and its onCodeSent restarts
            // the countdown.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, VerifyOTP.this, callbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes false when Firebase reports completion or failure.
     */
    public boolean verifyInProgress = false;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Absent keys give false and null, the same as a fresh start.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }
}
