/*
 * Shared boxed codes; ACTIVE and DEFAULT both have the value 1 but serve different fields.
 */
package common;

/**
 * Boxed codes sent and compared as text: a package commission's status (ACTIVE "1", INACTIVE
 * "2", as in StatusCodes) and DEFAULT, the txn_type of an ordinary add-money payment ("1").
 */
public class PaymentMenuTask {
    public static final Integer ACTIVE = 1;
    public static final Integer INACTIVE = 2;
    public static final Integer DEFAULT = 1;
}
