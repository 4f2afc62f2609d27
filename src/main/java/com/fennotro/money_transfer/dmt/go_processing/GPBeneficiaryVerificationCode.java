/*
 * Collects a six-digit code through an in-app keyboard and sends it, along with the mobile number
 * and transaction id taken from the launching intent, to the beneficiary OTP verify endpoint. A
 * resend link asks for a new code and restarts a 60-second countdown that hides the link while it
 * runs. Both requests reply through the single onResponse callback, so requestMode is set just
 * before each request to tell the replies apart. When the code is verified, the reply's
 * beneficiaries and limits are packed into a result intent for the calling activity, and the
 * screen closes.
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

import com.mukesh.OtpView;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.views.InAppKeyboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.BooleanCallback;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import otp.OtpCompletionListener;

public class GPBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;
    /**
     * Length of the resend countdown. startResendTimer writes a literal "60" and onFinish writes
     * countdownMillis/1000, so the two texts agree only while this stays 60000.
     */
    public Long countdownMillis = 60000L;
    public static final int DEFAULT_INDEX = 0;

    public String mobileNumber, transactionId;

    /**
     * Starts at 0, which matches neither verifyMode nor resendMode, so onResponse ignores a reply
     * that arrives before either request is sent.
     */
    public Integer requestMode = 0;
    public Integer verifyMode = 1;
    public Integer resendMode = 2;

    /**
     * Submit callback from the in-app keyboard, registered in onCreate. A false status does
     * nothing.
     */
    @Override
    public void onResult(Boolean status) {
        if (status) verifyOtp();
    }

    /**
     * Reached from the keyboard's submit key and from the OTP completion listener. Checks for an
     * empty code first, then requires exactly 6 characters, and both failures show the same toast.
     */
    public final void verifyOtp() {
        Boolean cancel = false;

        if (FormInputHelper.otpEquals(otpView, "")) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR,  getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (FormInputHelper.getOtpLength(otpView) != 6) {
            cancel = true;
            AppUtils.showToast(this, MessageType.ERROR,  getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (!cancel) {
            // Must be set before the request starts so the reply is routed to the verify branch of
            // onResponse.
            requestMode = verifyMode;
            HashMap<String, String> data = new HashMap<>();
            data.put("trans_id", AppUtils.encryptAes(transactionId));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));
            data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
            // The activity passes itself as listener, so the reply arrives in onResponse.
            new ApiRequest(this, this, ApiUrls.GP_VERIFY_BENEFICIARY_OTP, data, this, true).execute();
        }
    }

    /**
     * Sends the current transaction id. On an OTP_RESENT reply that id is replaced by the one
     * returned, so a later verify uses the new id.
     */
    public void onResendCodeClick(View v) {
        requestMode = resendMode;
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encryptAes(mobileNumber));
        data.put("trans_id", AppUtils.encryptAes(transactionId));
        new ApiRequest(this, this, ApiUrls.GP_RESEND_BENEFICIARY_OTP, data, this, true).execute();
    }

    /**
     * Shows the countdown instead of the resend link. Each tick writes whole seconds left, e.g.
     * 42500 ms gives "42". onFinish puts the link back. Called from onCreate and after each
     * successful resend.
     */
    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");
        new CountDownTimer(countdownMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                String counter = millisUntilFinished / 1000+"";
                counterView.setText(String.valueOf(counter));
            }

            public void onFinish() {
                String counter = countdownMillis/1000+"";
                counterView.setText(String.valueOf(counter));
                timerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start().start();
    }

    /**
     * Set to STARTED when the countdown begins and STOPPED when it finishes.
     */
    public enum TimerStatus {
        STARTED,
        STOPPED
    }
    public TimerStatus timerStatus = TimerStatus.STOPPED;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if(requestMode.compareTo(verifyMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    // The server message is shown for every verify status before the status is
                    // checked.
                    AppUtils.showToast(this, MessageType.INFO, msg);
                    if (status.equals(RequestTypes.OTP_VERIFIED.toString())) {
                        String username = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");

                        List<GPBeneficiary> beneficiaryList = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("beneficiary");
                        // Every entry must carry all fourteen keys. A missing one makes getString
                        // throw, the catch below only logs it, and the screen stays open with no
                        // result set.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String beneficiary_id = object.getString("beneficiary_id");
                            String beneficiary_name = object.getString("beneficiary_name");
                            String beneficiary_account_no = object.getString("beneficiary_account_no");
                            String beneficiary_type = object.getString("beneficiary_type");
                            String beneficiary_ifsc_code = object.getString("beneficiary_ifsc_code");
                            String beneficiary_bank_name = object.getString("beneficiary_bank_name");
                            String beneficiary_bank_code = object.getString("beneficiary_bank_code");
                            String is_active = object.getString("is_active");
                            String is_verified = object.getString("is_verified");
                            String verified_on = object.getString("verified_on");
                            String verification_available = object.getString("verification_available");
                            String delete_available = object.getString("delete_available");
                            String disabled_available = object.getString("disabled_available");
                            String enable_available = object.getString("enable_available");

                            // The constructor takes type before account number, unlike the order
                            // the fields are read in.
                            GPBeneficiary beneficiary = new GPBeneficiary(beneficiary_id, beneficiary_name, beneficiary_type, beneficiary_account_no, beneficiary_bank_name, beneficiary_bank_code, beneficiary_ifsc_code, is_active, is_verified, verified_on, verification_available, delete_available, disabled_available, enable_available);
                            beneficiaryList.add(beneficiary);
                        }

                        Intent intent = new Intent(GPBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        intent.putExtra("user_name", username);
                        intent.putExtra("remaining_limit", remainingLimit);
                        intent.putExtra("total_limit", totalLimit);
                        intent.putExtra("consume_limit", consumeLimit);
                        // The list goes out as a Serializable extra, and the limits go as the
                        // strings received.
                        intent.putExtra("BeneficiaryList", (Serializable) beneficiaryList);
                        // setResult hands this intent to the caller as result data and does not
                        // start GPBeneficiaries.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals(RequestTypes.OTP_INVALID.toString())) {
                        // An invalid code clears the entry so the user can type again. The message
                        // toast was already shown above.
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(resendMode) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    String msg = object.getString("message");
                    if (status.equals(RequestTypes.OTP_RESENT.toString())) {
                        // The new transaction id replaces the old one before the countdown
                        // restarts.
                        transactionId = object.getString("trans_id");
                        String remarks = object.getString("remarks");
                        AppUtils.showToast(this, MessageType.INFO,  remarks);
                        startResendTimer();
                    } else if (status.equals(RequestTypes.OTP_RESEND_FAILED.toString())) {
                        AppUtils.showToast(this, MessageType.INFO,  msg);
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
        setContentView(R.layout.activity_g_p_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Consume touches so input comes only from the in-app keyboard
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The keyboard writes key presses into the OTP view through this input connection.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are required. Without them, mobileNumber and transactionId stay null and are
        // sent as such.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Sends the code as soon as all digits are filled, without waiting for the submit key.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        // The countdown starts right away, so the resend link is hidden for the first 60 seconds.
        startResendTimer();
    }
}
