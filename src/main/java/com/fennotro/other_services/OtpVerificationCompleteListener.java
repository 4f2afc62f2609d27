package com.fennotro.other_services;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import app.network.AppUtils;
import app.network.MessageType;

public class OtpVerificationCompleteListener implements l6.c_2<Object> {
    public final VerifyFirebaseMobileOTP verifyActivity;

    public OtpVerificationCompleteListener(VerifyFirebaseMobileOTP verifyActivity) {
        this.verifyActivity = verifyActivity;
    }

    @Override
    public void onComplete(l6.g_2<Object> task) {
        // When task.s() is true, moves on to EmailVerification with MobileNumber. It then
        // finishes, so going back does not return here.
        if (task.s()) {
            Intent intent = new Intent(verifyActivity, EmailVerification.class);
            intent.putExtra("MobileNumber", verifyActivity.mobileNumber);
            verifyActivity.startActivity(intent);
            verifyActivity.finish();
        } else {
            // Otherwise a toast appears only for FirebaseAuthInvalidCredentialsException; any
            // other case shows nothing.
            if (task.n() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(verifyActivity, MessageType.FAILURE, verifyActivity.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
