package com.fennotro;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.edigital_pe.R;

import l6.c_2;
import l6.g_2;

import app.network.AppUtils;
import app.network.MessageType;

/**
 * Records whether the mobile OTP was accepted in customerVerifyOtp.mobileOtpValid.
 */
public class CustomerOtpVerifyListener implements c_2<Object> {

    public final CustomerVerifyOTP customerVerifyOtp;

    public CustomerOtpVerifyListener(CustomerVerifyOTP customerVerifyOtp) {
        this.customerVerifyOtp = customerVerifyOtp;
    }

    @Override
    public void onComplete(g_2<Object> task) {
        if (task.s()) {
            customerVerifyOtp.mobileOtpValid = true;
        } else {
            // Only an invalid-credentials failure clears mobileOtpValid; any other failure keeps
            // its previous value.
            if (task.n() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(customerVerifyOtp, MessageType.ERROR, customerVerifyOtp.getResources().getString(R.string.invalid_code));
                customerVerifyOtp.mobileOtpValid = false;
            }
        }
    }
}
