/*
 * Extends the library's OnOtpCompletionListener and redeclares its single callback.
 */
package otp;

/**
 * Called by an OtpView when every digit box has been filled, with the whole code.
 */
public interface OtpCompletionListener extends com.mukesh.OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
