/*
 * Drives the resend countdown on VerifyLoginEmailOTP. Each tick writes the whole seconds left into
 * countText, and at the end the countdown row is hidden and the resend link is shown.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public class OtpResendCountDownTimer extends CountDownTimer {
    public final VerifyLoginEmailOTP otpActivity;

    public OtpResendCountDownTimer(VerifyLoginEmailOTP otpActivity, long timeoutMillis, long intervalMillis) {
        super(timeoutMillis, intervalMillis);
        this.otpActivity = otpActivity;
    }

    @Override
    public void onFinish() {
        otpActivity.countText.setText(String.valueOf(otpActivity.timeout / 1000));
        otpActivity.countText.setText("60");
        otpActivity.resendLayout.setVisibility(View.GONE);
        otpActivity.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59,400 ms left shows as 59.
        otpActivity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
