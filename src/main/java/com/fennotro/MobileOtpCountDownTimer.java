/*
 * Countdown for the code sent to the mobile number on CustomerVerifyMobileOTP: each tick writes
 * the seconds left into countText, and when time runs out the countdown layout is swapped for the
 * resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Objects;

public class MobileOtpCountDownTimer extends CountDownTimer {

    public final CustomerVerifyMobileOTP customerVerifyMobileOtp;

    public MobileOtpCountDownTimer(CustomerVerifyMobileOTP customerVerifyMobileOtp, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.customerVerifyMobileOtp = customerVerifyMobileOtp;
    }

    @Override
    public void onFinish() {
        customerVerifyMobileOtp.countText.setText(String.valueOf(customerVerifyMobileOtp.timerDuration / 1000));
        // The second write wins, so the label always ends at "60".
        customerVerifyMobileOtp.countText.setText("60");

        CustomerVerifyMobileOTP.TimerStatus status = CustomerVerifyMobileOTP.TimerStatus.STOPPED;
        Objects.requireNonNull(customerVerifyMobileOtp);
        // The swap happens only in onFinish; cancelling the timer early skips it.
        customerVerifyMobileOtp.resendLayout.setVisibility(View.GONE);
        customerVerifyMobileOtp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division; 30,700 ms left shows "30".
        customerVerifyMobileOtp.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
