/*
 * Four fixed service numbers, 1 to 4; the first three match AepsMode's names and values.
 */
package aeps;

/**
 * The Teldevik (Paysprint) AEPS services, passed as the "AEPSService" int extra from the menus
 * (TeldevikAEPSMenu, AllServices) to TeldevikAEPSActivity, which picks its form and request by it.
 */
public final class PaysprintAepsServiceCodes {

    public static final Integer BALANCE_ENQUIRY = 1;
    public static final Integer CASH_WITHDRAWAL = 2;
    public static final Integer MINI_STATEMENT = 3;
    public static final Integer AADHAAR_PAY = 4;

    /**
     * The private constructor means the constants are the class's only use.
     */
    private PaysprintAepsServiceCodes() {
    }
}
