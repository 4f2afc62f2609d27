/*
 * Countdown for the e-mail code on CustomerVerifyOTP: each tick writes the seconds left into
 * emailCount, and when time runs out it hides the countdown layout and shows the resend text
 * instead.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public class CustomerOtpCountDownTimer extends CountDownTimer {

    public final CustomerVerifyOTP customerVerifyOtp;

    public CustomerOtpCountDownTimer(CustomerVerifyOTP customerVerifyOtp, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.customerVerifyOtp = customerVerifyOtp;
    }

    @Override
    public void onFinish() {
        customerVerifyOtp.emailCount.setText(String.valueOf(customerVerifyOtp.timerDuration / 1000));
        // The second write wins, so the label always ends at "60".
        customerVerifyOtp.emailCount.setText("60");
        customerVerifyOtp.resendEmailLayout.setVisibility(View.GONE);
        customerVerifyOtp.resendEmailText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division; 45,300 ms left shows "45".
        customerVerifyOtp.emailCount.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
