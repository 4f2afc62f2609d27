/*
 * Three service numbers, 1 to 3, equal to the first three in PaysprintAepsServiceCodes.
 */
package app.aeps.model;

/**
 * The AEPS service chosen in the menus, passed as the "AEPSService" Integer extra and sent to the
 * server as "service". 0 (no extra) selects nothing.
 */
public class AepsMode {
    public static final Integer BALANCE_ENQUIRY = 1;
    public static final Integer CASH_WITHDRAWAL = 2;
    public static final Integer MINI_STATEMENT = 3;
}
