package bank;

/**
 * Marks the screen that g0_2 fills with the Go Processing bank list. The request writes the banks
 * straight into GPAddBeneficiary's fields, so the interface declares no method.
 */
public interface ResponseCallback {
}
