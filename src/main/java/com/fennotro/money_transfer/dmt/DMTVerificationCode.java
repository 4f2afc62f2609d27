/*
 * Verifies a six-digit OTP sent for a money-transfer sender, and offers a resend link once a
 * countdown ends. Digits come only from the in-app keyboard wired to the OtpView, and both filling
 * every digit and pressing the keyboard's submit run submitOtp. Verify and resend replies arrive
 * through the same onResponse callback, and the requestType field, set just before each request,
 * tells it which reply it is handling. A verified status opens the beneficiaries screen with the
 * sender details taken from the launching intent.
 */
package com.fennotro.money_transfer.dmt;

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

public class DMTVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener2 {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageText, resendCodeText, counterText;
    public LinearLayout resendLayout;
    public String mobileNumber, referenceNumber, senderName;
    /**
     * requestType holds whichever of verifyRequestType or resendRequestType was sent last; it
     * starts at 0, which matches neither branch of onResponse.
     */
    public Integer requestType = 0, verifyRequestType = 1, resendRequestType = 2;
    /**
     * onFinish also reads this to reset the counter text, 60000 / 1000 = 60.
     */
    public Long timerDuration = 60000L; // Timer duration set to 60 seconds

    public enum TimerStatus {
        STARTED, STOPPED
    }

    /**
     * Set to STARTED while the countdown runs and back to STOPPED when it ends.
     */
    private TimerStatus resendTimerStatus = TimerStatus.STOPPED;

    @Override
    public void onResult(Boolean result) {
        // Called when the user clicks the verify button in the keyboard
        if (result) {
            submitOtp();
        }
    }

    // Method to submit the OTP for verification
    public final void submitOtp() {
        Boolean valid = true;

        // Rejects an OTP that is empty or not 6 digits long; for example, five digits show the
        // error toast, refocus the field and send nothing.
        if (FormInputHelper.otpEquals(otpView,"") || FormInputHelper.getOtpLength(otpView) != 6) {
            // Validation failed
            valid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            // Set before sending so that onResponse parses the reply as a verification result.
            requestType = verifyRequestType;

            HashMap<String, String> data = new HashMap<>();
            // The reference number from the intent and the trimmed OTP both go through
            // AppUtils.encryptAes before being sent.
            data.put("reference_number", AppUtils.encryptAes(referenceNumber));
            data.put("otp", AppUtils.encryptAes(otpView.getText().toString().trim()));

            new ApiRequest(this, this, ApiUrls.DMT_VERIFY_OTP, data, this, true).execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies take neither branch, so the screen stays as it is.
        if (!isError) {
            if (requestType.compareTo(verifyRequestType) == 0) {
                // Handle OTP verification response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server's message is shown with SUCCESS styling for every status,
                    // including invalid or failed ones.
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    if (status.equals(RequestTypes.OTP_VERIFIED.toString())) {
                        // MobileNumber and SenderName are passed on, and finish removes this
                        // screen so that back does not return to OTP entry.
                        Intent i = new Intent(this, DMTBeneficiaries.class);
                        i.putExtra("MobileNumber", mobileNumber);
                        i.putExtra("SenderName", senderName);
                        startActivity(i);
                        finish();
                    } else if (status.equals(RequestTypes.OTP_INVALID.toString())) {
                        otpView.setText(""); // Clear the entered OTP
                    } else if (status.equals(RequestTypes.OTP_FAILED.toString())) {
                        otpView.setText(""); // Clear the entered OTP
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks status or message lands here and leaves
                    // the screen unchanged.
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(resendRequestType) == 0) {
                // Handle OTP resend response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    // Only an OTP_RESENT status restarts the countdown, which hides the resend
                    // link again.
                    if (status.equals(RequestTypes.OTP_RESENT.toString())) {
                        startResendTimer(); // Start timer after successful OTP resend
                    } else if (status.equals(RequestTypes.OTP_RESEND_FAILED.toString())) {
                        // Nothing more to do when resending fails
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
        setContentView(R.layout.activity_d_m_t_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageText = findViewById(R.id.tvMessage);
        resendCodeText = findViewById(R.id.tvResendCode);
        counterText = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Consuming every touch keeps the system keyboard from opening, so digits come only from
        // the in-app keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; // Disable touch on the OtpView
            }
        });

        // The keyboard writes into the OtpView through this input connection, and
        // setSubmitListener makes this activity's onResult its verify action.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Retrieve sender details from intent
        Intent i = getIntent();
        // All three extras must be present; if any is missing, the fields stay null and the
        // message text is not set here.
        if (i.hasExtra("MobileNumber") && i.hasExtra("ReferenceNumber") && i.hasExtra("SenderName")) {
            mobileNumber = i.getStringExtra("MobileNumber");
            referenceNumber = i.getStringExtra("ReferenceNumber");
            messageText.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            senderName =  i.getStringExtra("SenderName");
        }

        // Add listener for OTP completion
        otpView.setOtpCompletionListener(otp -> {
            // Submit OTP when completed
            submitOtp();
        });

        // The resend link stays hidden for the first countdown, so the user must wait before
        // asking for a new code.
        startResendTimer(); // Start the resend timer
    }

    // Start the resend timer
    public final void startResendTimer() {
        // Hides the resend link and shows the counter layout; the text starts at 60 to match the
        // 60-second timerDuration.
        resendCodeText.setVisibility(View.GONE);
        resendTimerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        counterText.setText("60");

        new CountDownTimer(timerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks once a second; the division floors, so 59400 ms shows 59.
                counterText.setText(String.valueOf(millisUntilFinished / 1000)); // Update remaining seconds
            }

            @Override
            public void onFinish() {
                counterText.setText(String.valueOf(timerDuration / 1000)); // Reset the counter text to the full duration
                // Swaps the counter layout for the resend link, and onFinish has already reset the
                // text to 60 for the next run.
                resendTimerStatus = TimerStatus.STOPPED;
                resendLayout.setVisibility(View.GONE);
                resendCodeText.setVisibility(View.VISIBLE); // Show resend button after timer ends
            }
        }.start().start();
    }

    // Resend OTP code when resend button clicked
    public void onResendCodeClick(View view) {
        // Marks the pending reply as a resend result; note that the payload key is ref_id here,
        // not the reference_number used for verification.
        requestType = resendRequestType;

        HashMap<String, String> data = new HashMap<>();
        data.put("ref_id", AppUtils.encryptAes(referenceNumber));
        new ApiRequest(this, this, ApiUrls.DMT_RESEND_OTP, data, this, true).execute();
    }
}
