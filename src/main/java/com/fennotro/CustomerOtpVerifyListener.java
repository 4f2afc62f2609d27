/*
 * Receives the result of a Firebase sign-in attempt for CustomerVerifyOTP and records the outcome
 * in the screen's mobileOtpValid flag. A rejected code shows an error toast and clears the flag.
 */
package com.fennotro;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import app.network.AppUtils;
import app.network.MessageType;

public class CustomerOtpVerifyListener implements OnCompleteListener<AuthResult> {

    public final CustomerVerifyOTP customerVerifyOtp;

    public CustomerOtpVerifyListener(CustomerVerifyOTP customerVerifyOtp) {
        this.customerVerifyOtp = customerVerifyOtp;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // A success only sets the flag; nothing is started here, so the screen must read
        // mobileOtpValid itself.
        if (task.isSuccessful()) {
            customerVerifyOtp.mobileOtpValid = true;
        } else {
            // Failures of any other exception type show nothing and leave mobileOtpValid at its
            // previous value.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(customerVerifyOtp, MessageType.ERROR, customerVerifyOtp.getResources().getString(R.string.invalid_code));
                customerVerifyOtp.mobileOtpValid = false;
            }
        }
    }
}
