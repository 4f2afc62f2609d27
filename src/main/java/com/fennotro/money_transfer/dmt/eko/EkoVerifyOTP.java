/*
 * Collects a six-character one-time code for a sender's mobile number and sends it, with the
 * reference id from the launching screen, to the verify endpoint; a resend link asks for a new
 * reference id once a 60-second countdown ends. Digits come from an in-app keyboard wired to the
 * OTP view, and both filling all the boxes and the keyboard's submit lead to verifyOtp. Verify and
 * resend share one response callback, so each request first sets currentAction, which onResponse
 * uses to decide how to read the reply. A successful verify, or a resend answered with status "1",
 * ends the screen with RESULT_OK.
 */
package com.fennotro.money_transfer.dmt.eko;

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

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.ResponseListener2;
import otp.OtpCompletionListener;

public class EkoVerifyOTP extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    public String mobileNumber;

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Reference id of the code currently awaiting entry; it starts from the intent and is replaced
     * by each successful resend.
     */
    public String otpRefId = "";
    /**
     * Countdown length in milliseconds; onFinish divides it by 1000 to reset the counter text to
     * 60.
     */
    public Long timerDuration = 60000L;
    /**
     * currentAction starts at 0, which matches neither action, so onResponse ignores any reply
     * while it is still 0.
     */
    public Integer currentAction = 0, ACTION_VERIFY = 1, ACTION_RESEND = 2;
    public Boolean isMobileVerification = false;

    public EkoVerifyOTP() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        otpView = (OtpView) findViewById(R.id.otp_view);
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        messageView = (TextView) findViewById(R.id.tvMessage);
        resendView = (TextView) findViewById(R.id.tvResendCode);
        counterView = (TextView) findViewById(R.id.tvCounter);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);

        // Consuming every touch keeps taps from reaching the OTP view itself, so digits come
        // through the in-app keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The keyboard types into the OTP view through this input connection, and its submit
        // action calls onResult here.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are needed, or mobileNumber stays null and otpRefId stays empty;
        // isMobileVerification defaults to false and only decides which screen class the resend
        // result intent names.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("otp_ref_id")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otpRefId = intent.getStringExtra("otp_ref_id");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            if (intent.hasExtra("isMobileVerification"))
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
        }

        // Filling the last box verifies at once, with no submit needed.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    @Override
    public void onResult(Boolean flag) {
        // A false flag from the keyboard's submit is ignored.
        if (flag)
            verifyOtp();
    }

    public final void verifyOtp() {

        Boolean flag = false;
        // An empty code and a code of any length other than 6 get the same toast; only a
        // six-character code reaches the request.
        if (FormInputHelper.otpEquals(otpView, "")) {
            AppUtils.showToast(EkoVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (FormInputHelper.getOtpLength(otpView) != 6) {
            AppUtils.showToast(EkoVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            flag = true;
        }

        if (flag) {
            // Set before sending so that onResponse treats the reply as a verify result.
            currentAction = ACTION_VERIFY;

            HashMap<String, String> jsonParams = new HashMap<>();
            // Mobile number, code and reference id are each encrypted with AppUtils.encryptAes
            // before being sent.
            jsonParams.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            jsonParams.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            jsonParams.put("ref_no", AppUtils.encryptAes(otpRefId));

            new ApiRequest(
                    EkoVerifyOTP.this,
                    EkoVerifyOTP.this,
                    ApiUrls.EKO_VERIFY_OTP,
                    jsonParams,
                    this,
                    true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentAction.compareTo(ACTION_VERIFY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status "2" accepts the code and returns RESULT_OK; status "1" shows the
                    // message and keeps the screen open for another try.
                    if (status.equals("2")) {
                        AppUtils.showToast(EkoVerifyOTP.this, MessageType.SUCCESS, message);

                        Intent intent = new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class);

                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (status.equals("1")) {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentAction.compareTo(ACTION_RESEND) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("2")) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);

                        JSONObject data = jsonObject.getJSONObject("data");
                        // The new reference id replaces the old one, so the next verify sends it,
                        // and the countdown restarts.
                        otpRefId = data.getString("otp_ref_id");

                        startResendTimer();

                    } else if (status.equals("1")) {
                        // A resend answered with status "1" still closes the screen with
                        // RESULT_OK; the class named in the result intent depends on
                        // isMobileVerification.
                        AppUtils.showToast(this, MessageType.INFO, message);

                        Intent intent;
                        if (isMobileVerification) {
                            intent = new Intent(EkoVerifyOTP.this, EkoMobileVerification.class);
                        } else {
                            intent = new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class);
                        }
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (status.equals("3")) {
                        AppUtils.showToast(this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startResendTimer() {
        // While counting, the resend link is hidden and the countdown layout is shown; onFinish
        // swaps them back.
        resendView.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;

        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        new CountDownTimer(timerDuration, 1000) {

            @Override
            public void onTick(long l) {
                // Ticks come once every 1000 ms, and the remaining milliseconds are shown as whole
                // seconds, so 59400 ms reads 59.
                counterView.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timerDuration / 1000));
                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }

        }.start().start();
    }

    public void onResendCodeClick(View view) {
        // Set first so that onResponse treats the reply as a resend result; only the encrypted
        // mobile number is sent.
        currentAction = ACTION_RESEND;
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("mobile_number", AppUtils.encryptAes(mobileNumber));

        new ApiRequest(
                EkoVerifyOTP.this,
                EkoVerifyOTP.this,
                ApiUrls.EKO_RESEND_OTP,
                jsonParams,
                this,
                true).execute();
    }
}
