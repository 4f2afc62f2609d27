/*
 * Implementers receive all three values in one call and must keep the argument order: pId,
 * pApiKey, mCode.
 */
package onboarding;

/**
 * A screen that starts the Teldevik merchant onboarding host with the partner id, the partner API
 * key and the merchant code (MoneyTransferInstructions).
 */
public interface OnboardingListener {
    void onboardUser(String pId, String pApiKey, String mCode);
}
