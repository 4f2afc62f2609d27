/*
 * A single-method callback: the three credential strings arrive together in one call, in partner,
 * key, merchant order.
 */
package callback;

/**
 * Receives the Teldevik partner credentials that u9_2 type 8 loads, which open the Teldevik host
 * screen (micro-ATM or AEPS onboarding).
 */
public interface MATMCredentialsListener {
    void startTeldevikHost(String partnerId, String apiKey, String merchantCode);
}
