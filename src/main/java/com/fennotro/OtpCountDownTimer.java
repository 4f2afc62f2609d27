/*
 * Countdown for the code on VerifyOTP: each tick writes the seconds left into countText, and when
 * time runs out it hides the resend layout and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Objects;

public class OtpCountDownTimer extends CountDownTimer {

    public final VerifyOTP verifyOtp;

    public OtpCountDownTimer(VerifyOTP verifyOtp, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.verifyOtp = verifyOtp;
    }

    @Override
    public void onFinish() {
        verifyOtp.countText.setText(String.valueOf(verifyOtp.timeout / 1000));
        // The second write wins, so the label always ends at "60".
        verifyOtp.countText.setText("60");

        VerifyOTP.TimerStatus status = VerifyOTP.TimerStatus.STOPPED;
        Objects.requireNonNull(verifyOtp);
        verifyOtp.resendLayout.setVisibility(View.GONE);
        verifyOtp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division; 1,500 ms left shows "1".
        verifyOtp.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
