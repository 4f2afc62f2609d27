/*
 * Verifies the OTP for a beneficiary-verification step and returns the server's nested response
 * object to the calling activity as its result. onCreate connects the in-app keyboard to the OTP
 * field, reads the mobile number and transaction id from the intent and starts the resend
 * countdown. Either OTP completion or the keyboard's submit callback calls submitOtp, which sends
 * to the beneficiary-verify endpoint. currentAction lets onResponse tell a verify reply from a
 * resend reply. A successful resend replaces transactionId and restarts the countdown.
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

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import otp.OtpCompletionListener;

public class GPVerifyBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public String mobileNumber, transactionId;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;

    public OtpView otpView;
    public InAppKeyboard keyboard;

    /**
     * 1 * 60 * 1000 = 60000 ms; onFinish shows 60000 / 1000 = 60.
     */
    public Long timeoutMillis = 1 * 60 * 1000L;
    
    public static final int ZERO = 0;
    
    public enum TimerStatus { STARTED, STOPPED }

    /**
     * currentAction is 0 until the first request, then verifyAction (1) or resendAction (2).
     * onResponse handles only replies that match one of these.
     */
    public Integer currentAction = 0, verifyAction = 1, resendAction = 2;

    public GPVerifyBeneficiaryVerificationCode() {
        TimerStatus timerStatus = TimerStatus.STOPPED;
    }

    /**
     * Called by the in-app keyboard's submit; false leaves the screen as is.
     */
    @Override
    public void onResult(Boolean status) {
        if (status) {
            submitOtp();
        }
    }

    /**
     * Start the OTP resend countdown timer.
     */
    public final void startResendCountdown() {
        resendView.setVisibility(View.GONE);
        TimerStatus timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        // Counts down in 1000 ms steps; each tick shows whole seconds left, for example 30500 ms
        // left shows 30.
        CountDownTimer countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long l) {
                counterView.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // Restores the counter to 60 so the next countdown starts from the right number.
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                TimerStatus timerStatus = TimerStatus.STOPPED;
                // The countdown layout gives way to the resend link only once the timeout has
                // fully run out.
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();

        countDownTimer.start();
    }

    /**
     * Submit the entered OTP for verification.
     */
    public final void submitOtp() {
        Boolean valid = true;

        // Blank input or a length other than 6 shows a warning, refocuses the field and sends
        // nothing.
        if (FormInputHelper.otpEquals(otpView, "") || FormInputHelper.getOtpLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(GPVerifyBeneficiaryVerificationCode.this, MessageType.WARNING, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            // Set before sending so that the reply is handled by the verify branch.
            currentAction = verifyAction;
            HashMap<String, String> params = new HashMap<>();
            // Transaction id, OTP and mobile number are each passed through AppUtils.encryptAes.
            params.put("trans_id", AppUtils.encryptAes(transactionId));
            params.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encryptAes(mobileNumber));

            ApiRequest apiRequest = new ApiRequest(GPVerifyBeneficiaryVerificationCode.this, GPVerifyBeneficiaryVerificationCode.this, ApiUrls.GP_VERIFY_BENEFICIARY_OTP, params,  GPVerifyBeneficiaryVerificationCode.this, true);
            apiRequest.execute();
        }
    }

    /**
     * Handle response from server.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors are dropped with no message.
        if(!isError) {
            if(currentAction.compareTo(verifyAction) == ZERO) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String message = json.getString("message");

                    // On SUCCESS the reply must contain a response object; if it is missing or not
                    // an object, the call throws, the catch logs it and the screen stays open.
                    if(status.equals(RequestTypes.SUCCESS.toString())) {
                        JSONObject response2 = json.getJSONObject("response");

                        Intent i = new Intent(GPVerifyBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        // Only the nested object is returned, as a string under the lowercase
                        // response extra, with RESULT_OK.
                        i.putExtra("response", response2.toString());
                        setResult(RESULT_OK, i);
                        finish();
                    } else if(status.equals(RequestTypes.FAILED.toString())) {
                        otpView.setText("");
                        AppUtils.showToast(GPVerifyBeneficiaryVerificationCode.this, MessageType.INFO, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(currentAction.compareTo(resendAction) == ZERO) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    String message = json.getString("message");

                    if(status.equals(RequestTypes.OTP_RESENT.toString())) {
                        // The new trans_id replaces the intent's value for every later verify and
                        // resend call.
                        transactionId = json.getString("trans_id");
                        String actualMessage = json.getString("remarks");
                        AppUtils.showToast(GPVerifyBeneficiaryVerificationCode.this, MessageType.INFO, actualMessage);
                        // Hides the resend link and starts the full countdown again.
                        startResendCountdown();
                    } else if(status.equals(RequestTypes.OTP_RESEND_FAILED.toString())) {
                        AppUtils.showToast(GPVerifyBeneficiaryVerificationCode.this, MessageType.INFO, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verify_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);
        // Consuming every touch keeps the system keyboard from opening, so the OTP is typed only
        // through the in-app keyboard.
        otpView.setOnTouchListener(new TextView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The in-app keyboard sends its input to the OTP field through this connection.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);

        keyboard.setSubmitListener(GPVerifyBeneficiaryVerificationCode.this);

        // Read data received from intent.
        Intent i = getIntent();
        // Both extras must be present; otherwise mobileNumber and transactionId stay null.
        if (i.hasExtra("MobileNumber") && i.hasExtra("TransactionID")) {
            mobileNumber = i.getStringExtra("MobileNumber");
            transactionId = i.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Callback when OTP entry is done.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                submitOtp();
            }
        });

        startResendCountdown(); // Start timer for resending the OTP.
    }

    // Resend OTP
    public void onResendCodeClick(View v) {
        // Set first so that the reply is parsed as a resend result. Only the mobile number and the
        // current transaction id are sent.
        currentAction = resendAction;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        params.put("trans_id", AppUtils.encryptAes(transactionId));
        ApiRequest apiRequest = new ApiRequest(GPVerifyBeneficiaryVerificationCode.this, GPVerifyBeneficiaryVerificationCode.this, ApiUrls.GP_RESEND_OTP, params, GPVerifyBeneficiaryVerificationCode.this, true);
        apiRequest.execute();
    }
}
