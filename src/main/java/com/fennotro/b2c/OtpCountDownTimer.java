/*
 * Drives the one-time-password countdown on UserRegVerifyOTP by writing the whole seconds left
 * into its countText on each tick. When time runs out, it resets that label and swaps resendLayout
 * out for resendText, reaching into the activity's public fields.
 */
package com.fennotro.b2c;

import android.os.CountDownTimer;
import android.view.View;

public class OtpCountDownTimer extends CountDownTimer {
    public final UserRegVerifyOTP activity;

    public OtpCountDownTimer(UserRegVerifyOTP activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.countText.setText(String.valueOf(activity.timeoutMillis.longValue() / 1000));
        activity.countText.setText("60");

        UserRegVerifyOTP.TimerStatus status = UserRegVerifyOTP.TimerStatus.STOPPED;

        activity.resendLayout.setVisibility(View.GONE);
        activity.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 59999 ms left shows as 59.
        activity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }
}
