/*
 * A callback with a single flag reporting whether the profile fetch succeeded.
 */
package app.network;

/**
 * Told when the profile fetch (g8_2, type 5) has finished; loaded is true when the customer
 * details were read and stored, false when the fetch failed.
 */
public interface MoneyTransferListener {
    void onProfileLoaded(Boolean loaded);
}
