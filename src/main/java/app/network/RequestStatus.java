/*
 * Integer codes 1 to 4. A status text such as "0" or "5" matches none of them.
 */
package app.network;

/**
 * Status of a request the server reviews (fund requests, wrong-recharge claims, offline bank
 * transfers). The lists compare the reply's status text with toString(), e.g. "1" for APPROVED.
 */
public class RequestStatus {
    public static final Integer APPROVED = 1;
    public static final Integer REJECTED = 2;
    public static final Integer PROCESSING = 3;
    public static final Integer FAILED = 4;
}
