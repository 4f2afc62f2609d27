/*
 * Stand-in for Firebase Authentication's PhoneAuthProvider (com.google.firebase:firebase-auth),
 * which no registry here serves. Phone verification is a Google service and is not rebuilt, and
 * no SMS is sent: verifyPhoneNumber makes a new verification id and a random six-digit code for
 * it, writes "Verification code for <number>: <code>" to the device log (tag PhoneAuthProvider),
 * and then reports onCodeSent on the main thread. A malformed number (not "+" and 8 to 15 digits)
 * is reported through onVerificationFailed with a FirebaseAuthInvalidCredentialsException
 * instead. The code is never read automatically, so onVerificationCompleted is not called; the
 * user types the code and the app signs in with getCredential(verificationId, code), which the
 * stand-in FirebaseAuth accepts only when the code is the one made for that id. The timeout is
 * not enforced. A resend (with the token) makes a new id and code.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The code made for each verification id, and the number it was made for. */
    static final Map<String, String[]> pending = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The activity is never read, and the callbacks always run on the main looper.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The phone number is not valid: " + phoneNumber)));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        pending.put(verificationId, new String[]{code, phoneNumber});
        Log.i("PhoneAuthProvider", "Verification code for " + phoneNumber + ": " + code);
        ForceResendingToken resendToken = new ForceResendingToken(phoneNumber);
        main.post(() -> callbacks.onCodeSent(verificationId, resendToken));
    }

    /** Given with onCodeSent; passing it back to verifyPhoneNumber asks for a new code. */
    public static class ForceResendingToken {
        final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
