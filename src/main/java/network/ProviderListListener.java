package network;

/**
 * Marks the screen that SenderRequest type 6 fills with the DMT bank list. The request writes the
 * banks straight into DMTAddBeneficiary's fields, so the interface declares no method.
 */
public interface ProviderListListener {
}
