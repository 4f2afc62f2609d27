/*
 * Callback that receives a submitted form's input string with six identifier strings.
 */
package app.network;

public interface OnFormSubmitListener {
    void onFormSubmitted(String inputs, String mPinId, String wPinId, String transactionId, String randomCheck, String refRequestId, String serviceId);
}
