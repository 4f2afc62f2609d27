/*
 * Receives the result of a Firebase sign-in attempt for CustomerVerifyMobileOTP. On success it
 * moves on to MobileNumberVerified, passing along the screen's mobile number and refer code. If
 * the code is rejected, it shows an error toast and the screen stays open.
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

public class MobileOtpListener implements OnCompleteListener<AuthResult> {

    public final CustomerVerifyMobileOTP customerVerifyMobileOtp;

    public MobileOtpListener(CustomerVerifyMobileOTP customerVerifyMobileOtp) {
        this.customerVerifyMobileOtp = customerVerifyMobileOtp;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Intent i = new Intent(customerVerifyMobileOtp, MobileNumberVerified.class);
            // The next screen reads these values under the keys "MobileNumber" and "ReferCode".
            i.putExtra("MobileNumber", customerVerifyMobileOtp.mobileNumber);
            i.putExtra("ReferCode", customerVerifyMobileOtp.referCode);
            customerVerifyMobileOtp.startActivity(i);
            // Finishing removes the verification screen from the back stack, so Back from the next
            // screen does not return to it.
            customerVerifyMobileOtp.finish();
        } else {
            // Failures of any other exception type are ignored and show no message.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(customerVerifyMobileOtp, MessageType.ERROR, customerVerifyMobileOtp.getResources().getString(R.string.invalid_code));
            }
        }
    }
}
