/*
 * Stand-in for the OTP view library's completion callback (com.github.mukeshsolanki
 * android-otpview-pinview), which no registry here serves. Told the entered code once every box
 * of an OtpView is filled.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
