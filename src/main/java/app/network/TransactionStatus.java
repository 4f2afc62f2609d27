/*
 * Defines status codes 1 to 5, matched in string form against transaction statuses by
 * TransactionAdapter.
 */
package app.network;

public class TransactionStatus {
    public static final Integer SUCCESS = 1;
    public static final Integer FAILED = 2;
    public static final Integer PENDING = 3;
    public static final Integer REFUND = 4;
    public static final Integer REQUEST = 5;
}
