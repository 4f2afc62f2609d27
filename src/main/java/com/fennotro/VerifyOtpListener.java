/*
 * Receives the result of a Firebase sign-in attempt for VerifyOTP. On success it opens
 * ForgotPassword with the mobile number and closes the verification screen. A rejected code only
 * shows an error toast and leaves the user on the screen.
 */
package com.fennotro;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.network.AppUtils;
import app.network.MessageType;

public class VerifyOtpListener implements OnCompleteListener<AuthResult> {

    public final VerifyOTP verifyOtp;

    public VerifyOtpListener(VerifyOTP verifyOtp) {
        this.verifyOtp = verifyOtp;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent i = new Intent(verifyOtp, ForgotPassword.class);
            // ForgotPassword reads the number under the key "MobileNumber".
            i.putExtra("MobileNumber", verifyOtp.mobileNumber);
            verifyOtp.startActivity(i);
            // Finishing removes the verification screen from the back stack, so Back from
            // ForgotPassword does not return to it.
            verifyOtp.finish();
        } else {
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(verifyOtp, MessageType.ERROR, verifyOtp.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
