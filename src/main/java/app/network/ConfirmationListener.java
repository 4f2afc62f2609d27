package app.network;

/**
 * Receives the server's reply to the referral agreement that ReferAndEarn1 sends; the reply comes
 * through the same decrypted-reply callback as every other request.
 */
public interface ConfirmationListener extends ResponseListener2 {
}
