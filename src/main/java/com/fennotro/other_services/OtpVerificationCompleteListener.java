/*
 * Completion callback for a Firebase Auth task on the OTP verification screen. On success it opens
 * EmailVerification with the mobile number and finishes the verification screen; on failure it
 * tells the user only when the code was rejected.
 */
package com.fennotro.other_services;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import app.network.AppUtils;
import app.network.MessageType;

public class OtpVerificationCompleteListener implements OnCompleteListener<AuthResult> {
    public final VerifyFirebaseMobileOTP verifyActivity;

    public OtpVerificationCompleteListener(VerifyFirebaseMobileOTP verifyActivity) {
        this.verifyActivity = verifyActivity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent intent = new Intent(verifyActivity, EmailVerification.class);
            intent.putExtra("MobileNumber", verifyActivity.mobileNumber);
            verifyActivity.startActivity(intent);
            // Finishing after starting the next screen removes the OTP screen from the back stack.
            verifyActivity.finish();
        } else {
            // Any other failure type shows no message.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(verifyActivity, MessageType.FAILURE, verifyActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
