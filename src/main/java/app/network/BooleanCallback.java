/*
 * Callback that delivers a single Boolean result to its listener.
 */
package app.network;

public interface BooleanCallback {
    void onResult(Boolean callback);
}
