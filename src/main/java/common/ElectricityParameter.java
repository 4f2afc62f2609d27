/*
 * Names the extra bill field a board needs; each screen matches the provider's value against a
 * constant's name.
 */
package common;

/**
 * The extra bill parameter an electricity board asks for. The provider list names it in
 * electricity_parameter, which the screens compare with toString(), i.e. the constant's name.
 */
public enum ElectricityParameter {
    SUBDIVISION,
    CYCLE_NUMBER,
    BILLING_UNIT,
    ACCOUNT_NUMBER,
    CITY,
    /** The board needs no extra parameter. */
    NONE
}
