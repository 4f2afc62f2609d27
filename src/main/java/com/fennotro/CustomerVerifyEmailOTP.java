/*
 * Checks a six-digit email OTP, entered through an in-app keyboard, against the expected code held
 * in the otp field. On a match it opens Registration with the mobile number, email and refer code.
 * The expected code first comes from the launching intent and is replaced by each resend answer
 * that onResponse does not treat as an error code. Both the OTP view's completion listener and the
 * keyboard's submit callback lead to verifyOtp. A 60-second countdown hides the resend link, which
 * returns when the countdown ends, and each new code restarts the countdown.
 */
package com.fennotro;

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
import com.fennotro.edigital_pe.R;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import app.network.ApiRequest;
import app.network.AppUtils;
import app.network.ApiUrls;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import com.mukesh.OnOtpCompletionListener;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements BooleanCallback, ResponseListener2 {
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText;
    public TextView countdownText;
    public String mobileNumber = "";
    public String otp = "";
    public String email = "";
    /**
     * Sets the length of the resend countdown. At 60000 ms with 1000 ms ticks, the display counts
     * down from 59 to 0 in whole seconds.
     */
    public Long timerDurationMillis = 60000L;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STOPPED;
    public static final int DEFAULT_VALUE = 0;
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_o_t_p);

        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        otpView = (OtpView) findViewById(R.id.otp_view);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);
        resendText = (TextView) findViewById(R.id.tvResendOTP);
        countdownText = (TextView) findViewById(R.id.count);

        Intent intent = getIntent();
        // All four extras must be present. If any one is missing, none are read and every value
        // stays empty.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
            email = intent.getStringExtra("EmailID");
            referCode = intent.getStringExtra("ReferCode");
        }

        countdownText.setText("60");
        startResendTimer();

        ViewUtils.setupViews(resendText);

        // Input comes only from the in-app keyboard
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                verifyOtp();
            }
        });
    }

    @Override
    public void onResult(Boolean isResult) {
        // The keyboard's submit key reports through this callback, and only a true result starts
        // verification.
        if (isResult)
            verifyOtp();
    }

    public final void verifyOtp() {
        Boolean isValid = false;
        // An empty entry or any length other than 6 gets a warning toast. For example, "12345" is
        // rejected here and never compared with the expected code.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(CustomerVerifyEmailOTP.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            String otpCode = otpView.getText().toString().trim();
            // The code is compared on the device with the expected value held in otp, and no
            // request is sent for this check.
            if (otpCode.equals(otp)) {
                Intent intent = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("EmailID", email);
                intent.putExtra("ReferCode", referCode);
                startActivity(intent);
                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }

    public final void startResendTimer() {
        resendText.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);

        // Each tick shows the remaining whole seconds. When the countdown finishes, the countdown
        // row is hidden and the resend link is shown.
        new CountDownTimer(timerDurationMillis, 1000) {
            public void onFinish() {
                countdownText.setText(String.valueOf(timerDurationMillis / 1000));
                countdownText.setText("60");
                timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }

            public void onTick(long millisUntilFinished) {
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }
        }.start().start();
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            // The replies "0" to "3" are treated as error codes, each with its own message, and
            // the expected OTP is kept.
            if (result.equals("0")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, MessageType.ERROR, getResources().getString(R.string.regenerate_otp));
            } else if (result.equals("1")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (result.equals("2")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, MessageType.WARNING, getResources().getString(R.string.please_enter_email_id));
            } else if (result.equals("3")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, MessageType.ERROR, getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Any other response is the newly sent OTP
                otp = result;
                startResendTimer();
            }
        }
    }

    public void onResendCodeClick(View v) {
        HashMap<String, String> params = new HashMap<>();
        // The email is passed through AppUtils.encryptAes before it is sent. The answer comes back
        // to onResponse on this screen.
        params.put("email", AppUtils.encryptAes(email));
        new ApiRequest(CustomerVerifyEmailOTP.this, CustomerVerifyEmailOTP.this, ApiUrls.RESEND_EMAIL_OTP, params, CustomerVerifyEmailOTP.this, true).execute();
    }
}
