/*
 * Integer codes for settlement targets. PRIMARY and SECONDARY are the same Integer objects as
 * RECHARGE and DMT, so either name sends 1 or 2.
 */
package app.network;

/**
 * Which wallet an AEPS settlement moves money to. Passed as the "SettlementType" Integer extra to
 * SettlementTransfer, which sends it as transfer_type; 0 (no extra) is the generic transfer.
 * PRIMARY and SECONDARY are the home screen's names for the same two targets.
 */
public class SettlementType {
    public static final Integer RECHARGE = 1;
    public static final Integer DMT = 2;
    public static final Integer PRIMARY = RECHARGE;
    public static final Integer SECONDARY = DMT;
}
