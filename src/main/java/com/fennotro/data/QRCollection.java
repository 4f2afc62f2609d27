/*
 * Holds one QR payment row as seven strings, set by the constructor and read through getters. No
 * field is parsed: transactionDate and amount stay exactly as received, so sorting by date or
 * summing amounts needs a conversion by the reader.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A payment received through the merchant QR code (QR collection report).
 */
public class QRCollection implements Serializable {
    private static final long serialVersionUID = 1L;

    public String customerName;
    public String transactionDate;
    /** The UPI transaction id (upi_txn_id). */
    public String transactionID;
    /** The UTR number. */
    public String upiReferenceNumber;
    public String businessName;
    /** The customer's display id. */
    public String displayID;
    public String amount;

    /**
     * The order matters because every argument is a String. The UPI transaction id comes third and
     * the UTR fourth, so swapping them compiles but files each id under the other's label.
     */
    public QRCollection(String customerName, String transactionDate, String transactionID, String upiReferenceNumber, String businessName, String displayID, String amount) {
        this.customerName = customerName;
        this.transactionDate = transactionDate;
        this.transactionID = transactionID;
        this.upiReferenceNumber = upiReferenceNumber;
        this.businessName = businessName;
        this.displayID = displayID;
        this.amount = amount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUpiReferenceNumber() {
        return upiReferenceNumber;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getAmount() {
        return amount;
    }
}
