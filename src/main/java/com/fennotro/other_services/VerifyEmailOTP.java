/*
 * Checks the code sent to the user's email and, on a match, opens MemberRegistration with the
 * mobile number and email. The expected code, the email and the mobile number arrive as intent
 * extras. A 60 second countdown hides the resend link until it ends. Tapping resend posts the
 * AES-encrypted email to the email OTP endpoint. onResponse then either shows a toast for a
 * numeric error code, or stores the new code and restarts the countdown. Verification runs when
 * all six digits are filled or when the in-app keyboard's submit reports true.
 */
package com.fennotro.other_services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class VerifyEmailOTP extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    public InAppKeyboard keyboard;
    /**
     * Extras are read only when all three are present; otherwise these fields keep their empty
     * defaults.
     */
    public String mobileNumber = "", otp = "", emailId = "";
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    /**
     * Length of the resend countdown; with 1000 ms ticks, onTick shows the whole seconds
     * remaining.
     */
    public Long timeoutMillis = 60000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);

        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent i = getIntent();
        if(i.hasExtra("MobileNumber") && i.hasExtra("OTP") && i.hasExtra("EmailID")) {
            mobileNumber = i.getStringExtra("MobileNumber");
            otp = i.getStringExtra("OTP");
            emailId = i.getStringExtra("EmailID");
        }

        // Shows the full count before the first tick; 60 equals timeoutMillis / 1000.
        countText.setText(String.valueOf(60));

        startTimer();

        ViewUtils.underline(resendText);

        // Returning true consumes every touch, so tapping the field never reaches OtpView's own
        // handling; digits come through the InAppKeyboard wired below.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The keyboard types into the OTP view through this InputConnection, and the activity
        // receives its submit as onResult.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
        // Fires once the field holds a full code, so the user doesn't need to press submit.
        otpView.setOtpCompletionListener(otp -> {
            verifyOtp();
        });
    }

    public final void verifyOtp() {
        Boolean valid = true;

        // Rejects an empty field or any length other than 6. For example, "1234" shows the toast
        // and keeps focus on the field.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(VerifyEmailOTP.this,
                    MessageType.ERROR,
                    VerifyEmailOTP.this.getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            String enteredOtp = otpView.getText().toString().trim();
            // Compares against the code from the intent, or the latest one from a resend. A
            // mismatch marks the field with an error and stays on this screen.
            if(!enteredOtp.equals(otp)) {
                otpView.setError(VerifyEmailOTP.this.getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                Intent i = new Intent(VerifyEmailOTP.this, MemberRegistration.class);
                i.putExtra("MobileNumber", mobileNumber);
                i.putExtra("EmailID", emailId);
                startActivity(i);
                // finish removes this screen, so Back from registration doesn't return to code
                // entry.
                finish();
            }
        }
    }

    @Override
    public void onResult(Boolean move) {
        if (move) {
            verifyOtp();
        }
    }

    public final void startTimer() {
        // The resend link stays hidden and the countdown shows while the timer runs; onFinish
        // swaps them back.
        resendText.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the value, so 59,400 ms left shows 59.
                countText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countText.setText(String.valueOf(timeoutMillis / 1000));
                countText.setText(String.valueOf(60));
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start().start();
    }

    @Override
    public void onResponse(String outputStr, boolean isError) {

        // The server answers with an error code or with the new OTP
        if (!isError) {
            // Replies "0" to "3" map to toasts; any other successful reply is taken as the new
            // code.
            if(outputStr.equals("0")) {
                AppUtils.showToast(VerifyEmailOTP.this,
                        MessageType.WARNING,
                        VerifyEmailOTP.this.getResources().getString(R.string.regenerate_otp));
            } else if(outputStr.equals("1")) {
                AppUtils.showToast(VerifyEmailOTP.this,
                        MessageType.ERROR,
                        VerifyEmailOTP.this.getResources().getString(R.string.please_enter_valid_email_id));
            } else if(outputStr.equals("2")) {
                AppUtils.showToast(VerifyEmailOTP.this,
                        MessageType.ERROR,
                        VerifyEmailOTP.this.getResources().getString(R.string.please_enter_email_id));
            } else if(outputStr.equals("3")) {
                AppUtils.showToast(VerifyEmailOTP.this,
                        MessageType.WARNING,
                        VerifyEmailOTP.this.getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Replaces the expected code, so a code from before the resend no longer matches.
                otp = outputStr;
                startTimer();
            }
        }
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        // The email goes through AppUtils.encryptAes before being sent under the "email" key.
        params.put("email", AppUtils.encryptAes(emailId));

        ApiRequest apiRequest = new ApiRequest(VerifyEmailOTP.this,
                VerifyEmailOTP.this,
                ApiUrls.EMAIL_OTP,
                params,
                VerifyEmailOTP.this,
                Boolean.TRUE);
        apiRequest.execute();
    }
}
