/*
 * Numeric transfer-mode codes that the settlement requests send as text.
 */
package constants;

/**
 * Bank transfer modes as the DMT and AEPS settlement requests send them ("mode" / "txn_mode"):
 * 1 = IMPS, 2 = NEFT, 3 = UPI, 4 = RTGS. The same numbering is used by the Eko default mode list
 * ("1" IMPS, "2" NEFT) and by INSTPayMoneyTransfer, which sends 3 for UPI.
 */
public final class TransferMode {

    public static final Integer IMPS = 1;
    public static final Integer NEFT = 2;
    public static final Integer UPI = 3;
    public static final Integer RTGS = 4;

    /**
     * The constructor is private, so the class cannot be instantiated; it only holds constants.
     */
    private TransferMode() {
    }
}
