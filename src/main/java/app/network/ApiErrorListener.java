package app.network;

/**
 * Marks the screen whose beneficiary account g8_2 type 6 verifies. The request shows the server's
 * message and fills the verified name into DMTAddBeneficiary's field itself, so the interface
 * declares no method.
 */
public interface ApiErrorListener {
}
