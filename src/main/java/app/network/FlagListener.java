/*
 * Callback type that receives three verification flags in a single call.
 */
package app.network;

public interface FlagListener {
    public void onFlagsChanged(boolean isOTPVerified, boolean isEmailVerified, boolean isPanVerified);
}
