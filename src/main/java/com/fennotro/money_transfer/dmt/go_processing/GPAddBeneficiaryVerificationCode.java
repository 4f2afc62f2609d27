/*
 * Takes the OTP that confirms a newly added beneficiary and sends it with the mobile number and
 * transaction id. Digits come only from the in-app keyboard, which is wired to the OtpView's input
 * connection. Filling the OTP or pressing the keyboard's submit both call verifyOtp. currentAction
 * records whether the last request was a verify or a resend, so the shared onResponse knows how to
 * read the reply. A 60-second countdown hides the resend link until it ends. A successful resend
 * replaces transactionId and restarts the countdown, and a verified OTP returns RESULT_OK to the
 * caller.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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

import org.json.JSONObject;

import otp.OtpCompletionListener;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;

public class GPAddBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public enum TimerStatus {
        STARTED, STOPPED
    }

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;

    /**
     * Countdown length in milliseconds; 60000 is shown as 60 seconds on the counter.
     */
    public Long timeoutMillis = 60000L;

    public String mobileNumber, transactionId;

    /**
     * Stays 0 until a request is sent, and a reply that arrives while it is 0 matches neither
     * branch of onResponse.
     */
    public Integer currentAction = 0;
    public Integer ACTION_VERIFY = 1, ACTION_RESEND = 2;

    /**
     * Read from the launching intent. It only decides which class the result intent names on
     * success.
     */
    public Boolean isDeleteView = false;

    public static final int zero = 0;

    /**
     * currentAction is set before sending so the reply is routed to the resend branch. The request
     * carries the current transactionId.
     */
    public void onResendCodeClick(View view) {


        currentAction = ACTION_RESEND;
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        map.put("trans_id", AppUtils.encryptAes(transactionId));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.RESEND_OTP, map, this, true);
        apiRequest.execute();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary_verification_code);

        otpView = (OtpView) findViewById(R.id.otp_view);
        keyboard = (InAppKeyboard) findViewById(R.id.keyboard);
        messageView = (TextView) findViewById(R.id.tvMessage);
        resendView = (TextView) findViewById(R.id.tvResendCode);
        counterView = (TextView) findViewById(R.id.tvCounter);
        resendLayout = (LinearLayout) findViewById(R.id.resend_layout);

        // Returning true consumes every touch, so taps never reach the OtpView's own handling and
        // input comes through the in-app keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // The keyboard writes into the OtpView through this connection, so its key presses change
        // the OTP text.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras must be present. Otherwise the ids stay null and the message is not set.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            String msg = getResources().getString(R.string.verification_code_msg) + " " + mobileNumber;
            messageView.setText(msg);

            if (intent.hasExtra("isDeleteView")) {
                isDeleteView = intent.getBooleanExtra("isDeleteView", false);
            }
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
            verifyOtp();
            }
        });

        startResendTimer();
    }

    /**
     * Called by the keyboard's submit; only a true value triggers verification.
     */
    @Override
    public void onResult(Boolean isComplete) {
        if (isComplete) {
         verifyOtp();
        }
    }

    public final void verifyOtp() {
        Boolean isValid = true;
        // The OTP must be exactly 6 characters. With 5 digits entered, a toast is shown and
        // nothing is sent.
        if ((FormInputHelper.otpEquals(otpView, "")) || (FormInputHelper.getOtpLength(otpView) != 6)) {
            isValid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();

        }
        if (isValid) {
            // currentAction changes only when a verify request is actually sent, so a rejected
            // entry leaves the previous routing untouched.
            currentAction = ACTION_VERIFY;
            HashMap<String, String> map = new HashMap<>();

            map.put("trans_id", AppUtils.encryptAes(transactionId));
            map.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            map.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.VERIFY_ADD_BENEFICIARY_OTP, map, this, true);
            apiRequest.execute();
        }
    }

    public final void startResendTimer() {
        resendView.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;

        resendLayout.setVisibility(View.VISIBLE);

            // Shows the starting value straight away, before the first tick arrives.
            counterView.setText("60");

        new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long l) {
                // Ticks come about every 1000 ms, and the remaining time is divided down to whole
                // seconds; 59400 ms shows as 59.
                counterView.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the counter to the full length, 60000 / 1000 = 60, and swaps the
                // countdown for the resend link.
                counterView.setText(String.valueOf(timeoutMillis / 1000));

                TimerStatus timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The reply is matched against the request recorded in currentAction. Replies flagged
            // as errors, and JSON exceptions, are dropped after printing.
            if (currentAction.compareTo(ACTION_VERIFY) == zero) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String message = responseObj.getString("message");

                    if (status.equals(RequestTypes.VERIFY_OTP_SUCCESS.toString())) {
                        String remarks = responseObj.getString("remarks");
                        AppUtils.showToast(this, MessageType.SUCCESS, remarks);
                        // The result code is what GPAddBeneficiary.onActivityResult checks. The
                        // target class only differs when isDeleteView was set.
                        Intent intent = isDeleteView ? new Intent(this, GPBeneficiaries.class) : new Intent(this, GPAddBeneficiary.class);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else if (status.equals(RequestTypes.VERIFY_OTP_FAILED.toString())) {
                        // A failed verification clears the entered OTP so the user types it again.
                        otpView.setText("");
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentAction.compareTo(ACTION_RESEND) == zero) {

                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = responseObj.getString("status");
                    String message = responseObj.getString("message");

                    if (status.equals(RequestTypes.RESEND_OTP_SUCCESS.toString())) {
                        // Later verify and resend requests send this new transaction id instead of
                        // the one from the intent.
                        transactionId = responseObj.getString("trans_id");
                        String remarks = responseObj.getString("remarks");
                        AppUtils.showToast(this, MessageType.SUCCESS, remarks);
                        startResendTimer();
                    } else if (status.equals(RequestTypes.RESEND_OTP_FAILED.toString())) {
                        AppUtils.showToast(this, MessageType.SUCCESS, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
