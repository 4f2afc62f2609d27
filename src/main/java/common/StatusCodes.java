/*
 * Boxed codes that callers compare as text, such as "1", with server values and intent extras.
 */
package common;

/**
 * Boxed status codes compared with toString(): a package's status ("1" active, "2" inactive) and
 * the "Response" code the home screen passes to MoneyTransferRequest.
 */
public class StatusCodes {
    public static final Integer ACTIVE = 1;
    public static final Integer INACTIVE = 2;
    public static final Integer MONEY_TRANSFER_REQUEST = 3;
}
