/*
 * Handles the outcome of the sign-in attempt started from UserRegVerifyOTP. On success it returns
 * RESULT_OK to whichever activity started the OTP screen and closes it. UserRegistration then
 * picks that result up in onActivityResult under request code 1234.
 */
package com.fennotro.b2c;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.network.AppUtils;
import app.network.MessageType;

public class OtpVerifyListener implements OnCompleteListener<AuthResult> {
    public final UserRegVerifyOTP activity;

    public OtpVerifyListener(UserRegVerifyOTP activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if(task.isSuccessful()) {
            Intent intent = new Intent(activity, UserRegistration.class);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // Only a rejected code shows a toast; any other failure leaves the screen open with no
            // message.
            if(task.getException() instanceof FirebaseAuthInvalidCredentialsException)
                AppUtils.showToast(activity, MessageType.ERROR, activity.getResources().getString(R.string.invalid_code));
        }
    }
}
