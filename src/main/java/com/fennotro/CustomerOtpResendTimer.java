/*
 * Countdown for the mobile code on CustomerVerifyOTP: each tick writes the seconds left into
 * mobileCount, and at the end the countdown layout is hidden and the resend text is shown.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public class CustomerOtpResendTimer extends CountDownTimer {

    public final CustomerVerifyOTP customerVerifyOtp;

    public CustomerOtpResendTimer(CustomerVerifyOTP customerVerifyOtp, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.customerVerifyOtp = customerVerifyOtp;
    }

    @Override
    public void onFinish() {
        customerVerifyOtp.mobileCount.setText(String.valueOf(customerVerifyOtp.timerDuration / 1000));
        // The second write wins, so the label always ends at "60".
        customerVerifyOtp.mobileCount.setText("60");
        customerVerifyOtp.resendMobileLayout.setVisibility(View.GONE);
        customerVerifyOtp.resendMobileText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division; 9,999 ms left shows "9".
        customerVerifyOtp.mobileCount.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
