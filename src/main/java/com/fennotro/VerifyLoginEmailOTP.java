/*
 * Verifies a login with a one-time code sent to the user's email. onCreate takes the mobile
 * number, password and email from the intent and asks the server to email a code. onResponse
 * either shows a status toast or, for any other reply, stores the code, shows the resend area and
 * starts a countdown. The user types digits on the in-app keyboard, and either a complete entry or
 * the keyboard's submit calls validateOtp. validateOtp compares the entry locally and, on a match,
 * saves the credentials and hands over to LoginRouter.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.LoginRouter;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import otp.OtpCompletionListener;

public class VerifyLoginEmailOTP extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;
    /**
     * Starts empty, so no six-digit entry can match until the server's code reply has arrived.
     */
    public String expectedOtp = "";
    public String mobileNumber = "", password = "", email;

    @Override
    public void onResult(Boolean hasResult) {
        // Registered with the keyboard as its submit listener; true runs the same check as
        // completing the entry.
        if(hasResult) {
            validateOtp();
        }
    }

    public static final int defaultCode = 0;
    /**
     * Countdown length in milliseconds; with the 1000 ms tick used below it gives 60 one-second
     * steps, matching the "60" put in countText.
     */
    public Long timeout = 60000L;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public VerifyLoginEmailOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    public final void validateOtp() {
        Boolean status = true;
        // Rejects empty input or any length other than 6; for example "12345" shows the
        // invalid-code toast and refocuses the field without comparing.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            status = false;
            AppUtils.showToast(VerifyLoginEmailOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if(status) {

            // The trimmed entry is compared with the stored code; only an exact match saves
            // mobileNumber and password and starts device-token verification, while a mismatch
            // marks the field with an error.
            if (otpView.getText().toString().trim().equals(expectedOtp)) {
                AppUtils.saveLoginCredentials(VerifyLoginEmailOTP.this, mobileNumber, password);
                new LoginRouter(true, false).verifyDeviceToken(VerifyLoginEmailOTP.this, this);
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }

    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            Integer type = MessageType.ERROR;
            String statusText = getResources().getString(R.string.please_enter_email_id);

            // Replies "0" to "3" are status codes mapped to a toast type and message, and each of
            // them ends at the toast below.
            if(response.equals("0")) {
                type = MessageType.WARNING;
                statusText = getResources().getString(R.string.regenerate_otp);
            } else if(response.equals("1")) {
                type = MessageType.ERROR;
                statusText = getResources().getString(R.string.please_enter_valid_email_id);
            } else if(response.equals("2")) {
                type = MessageType.ERROR;
                statusText = getResources().getString(R.string.please_enter_email_id);
            } else if(response.equals("3")) {
                type = MessageType.WARNING;
                statusText = getResources().getString(R.string.company_email_id_not_found);
            } else {
                // Any other response is the OTP that was sent
                expectedOtp = response;
                resendText.setVisibility(View.GONE);
                TimerStatus timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);

                // The timer gets the activity, the total timeout and a 1000 ms tick; the early
                // return skips the toast after a successful send.
                OtpResendCountDownTimer timer = new OtpResendCountDownTimer(this, timeout, 1000L);
                timer.start().start();
                return;
            }
            AppUtils.showToast(this, type, statusText);

        }
    }

    public final void sendOtpEmail() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", AppUtils.encryptAes(email));
        new ApiRequest(this, this, ApiUrls.SEND_EMAIL_OTP, postData, this, true).execute();
    }

    public void onResendCodeClick(View v) {
        // Resending repeats the same request, so a fresh reply replaces expectedOtp and restarts
        // the countdown.
        sendOtpEmail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_email_otp);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // All three extras must be present; otherwise no code is requested on entry.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password") && intent.hasExtra("Email")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");
            email = intent.getStringExtra("Email");

            countText.setText("60");
            sendOtpEmail();
        }

        ViewUtils.applyStyle(resendText);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so taps never reach the OTP view; digits
                // come only through the in-app keyboard wired below.
                return true;
            }
        });

        // The keyboard writes into the OTP view through this input connection, which is taken from
        // the view itself.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                validateOtp();
            }
        });

    }
}
