/*
 * Callback with one method. All four values arrive as strings, counts included, so receivers parse
 * the counts themselves.
 */
package app.listeners;

/**
 * Receives the UTI PAN-service (PSA) status that ProfileFetcher loads for the current user: the
 * registration status, the PSA id and the counts of pending and submitted hard copies.
 */
public interface ProfileListener {
    void updateStatus(String status, String psaId, String hardCopyPending, String hardCopySubmitted);
}
