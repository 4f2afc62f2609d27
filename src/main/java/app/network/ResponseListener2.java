/*
 * One callback serves both success and failure, so implementers must check isError before parsing
 * the reply text.
 */
package app.network;

/**
 * Receives the decrypted reply of an ApiRequest. isError is true when the request failed (no
 * connection, a timeout, a server error) or the reply could not be decrypted; the reply text is
 * then the error's message, or empty.
 */
public interface ResponseListener2 {
    void onResponse(String response, boolean isError);
}
