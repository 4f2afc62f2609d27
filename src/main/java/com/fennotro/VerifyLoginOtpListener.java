/*
 * Receives the result of a Firebase sign-in attempt for VerifyLoginOTP. On success it saves the
 * screen's mobile number and password, then has a LoginRouter verify the device token. A rejected
 * code only shows an error toast.
 */
package com.fennotro;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.network.AppUtils;
import app.network.LoginRouter;
import app.network.MessageType;

public class VerifyLoginOtpListener implements OnCompleteListener<AuthResult> {

    public final VerifyLoginOTP verifyLoginOtp;

    public VerifyLoginOtpListener(VerifyLoginOTP verifyLoginOtp) {
        this.verifyLoginOtp = verifyLoginOtp;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The credentials are saved before routing begins.
            AppUtils.saveLoginCredentials(verifyLoginOtp, verifyLoginOtp.mobileNumber, verifyLoginOtp.password);
            LoginRouter loginRouter = new LoginRouter(true, false);
            // The screen is passed for both arguments.
            loginRouter.verifyDeviceToken(verifyLoginOtp, verifyLoginOtp);
        } else {
            // Failures of any other exception type are ignored and show no message.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(verifyLoginOtp, MessageType.ERROR, verifyLoginOtp.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
