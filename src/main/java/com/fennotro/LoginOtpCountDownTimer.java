/*
 * Countdown for the login code on VerifyLoginOTP: each tick writes the seconds left into
 * countText, and when time runs out it hides the resend layout and shows the resend text.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Objects;

public class LoginOtpCountDownTimer extends CountDownTimer {

    public final VerifyLoginOTP verifyLoginOtp;

    public LoginOtpCountDownTimer(VerifyLoginOTP verifyLoginOtp, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.verifyLoginOtp = verifyLoginOtp;
    }

    @Override
    public void onFinish() {
        verifyLoginOtp.countText.setText(String.valueOf(verifyLoginOtp.timeout / 1000));
        // The second write wins, so the label always ends at "60".
        verifyLoginOtp.countText.setText("60");

        VerifyLoginOTP.TimerStatus status = VerifyLoginOTP.TimerStatus.STOPPED;
        Objects.requireNonNull(verifyLoginOtp);
        // After the timer ends, only resendText stays visible, so the user can ask for another
        // code.
        verifyLoginOtp.resendLayout.setVisibility(View.GONE);
        verifyLoginOtp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds by integer division; 59,990 ms left shows "59".
        verifyLoginOtp.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
