/*
 * Callback reporting whether an operation succeeded together with its response text.
 */
package app.network;

public interface ResultListener {
    void onResult(boolean isSuccess, String response);
}
