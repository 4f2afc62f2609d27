/*
 * Callback receiving six Boolean flags in one call; being boxed, any argument may be null.
 */
package app.network;

public interface ValuesListener {
    void onFlagsChanged(
            Boolean isActive,
            Boolean isEwallet,
            Boolean isOfflinePayment,
            Boolean idVerified,
            Boolean businessVerified,
            Boolean emailVerified
    );
}
