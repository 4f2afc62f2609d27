/*
 * Countdown for the OTP verification screen: each tick shows the seconds left in the activity's
 * countText, and on finish it marks the timer stopped, hides resendLayout and shows resendText.
 */
package com.fennotro.other_services;

import android.os.CountDownTimer;
import android.view.View;

public class OtpCountDownTimer extends CountDownTimer {
    public final VerifyFirebaseMobileOTP verifyActivity;

    public OtpCountDownTimer(VerifyFirebaseMobileOTP parent, long total, long interval) {
        super(total, interval);
        this.verifyActivity = parent;
    }

    @Override
    public void onTick(long timer1) {
        // Integer division drops the remainder, so 45900 ms left shows 45.
        verifyActivity.countText.setText(String.valueOf(timer1 / 1000));
    }

    @Override
    public void onFinish() {
        verifyActivity.countText.setText(String.valueOf(verifyActivity.timeoutMillis / 1000));
        verifyActivity.countText.setText("60");
        verifyActivity.timerStatus = VerifyFirebaseMobileOTP.TimerStatus.STOPPED;
        verifyActivity.resendLayout.setVisibility(View.GONE);
        verifyActivity.resendText.setVisibility(View.VISIBLE);
    }
}
