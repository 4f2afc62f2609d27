/*
 * Stores one history row as fourteen strings. The short constructor delegates to the full one with
 * an empty consumerName, so every field is assigned in one place. Amounts, dates and statuses stay
 * as the server's text, and nothing here parses them.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A recharge / bill payment transaction of the transaction history. The 13-argument form
 * is used where the reply has no customer name; consumerName is then empty.
 */
public class Transaction implements Serializable {
    private static final long serialVersionUID = 1L;

    public String operatorID;
    public String operator;
    public String number;
    public String status;
    public String amount;
    public String transactionID;
    public String transactionDateTime;
    public String operatorReference;
    public String circleID;
    public String circle;
    /** The server's "service" value. */
    public String serviceType;
    /** The server's api_message for this transaction. */
    public String error;
    /** Icon file name of the operator. */
    public String operatorImage;
    /**
     * Set to "" rather than null when the thirteen-argument constructor is used, so a caller can
     * test isEmpty() without a null check unless null was passed explicitly.
     */
    public String consumerName;

    /**
     * Forwards to the full constructor. A new field added there also needs a default argument
     * here, or this call no longer compiles.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage) {
        this(operatorID, operator, number, status, amount, transactionID, transactionDateTime, operatorReference,
                circleID, circle, serviceType, error, operatorImage, "");
    }

    /**
     * All fourteen arguments are Strings in a fixed order: serviceType is eleventh, error twelfth
     * and operatorImage thirteenth. A shifted argument compiles and shows under the wrong label.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage, String consumerName) {
        this.operatorID = operatorID;
        this.operator = operator;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionID = transactionID;
        this.transactionDateTime = transactionDateTime;
        this.operatorReference = operatorReference;
        this.circleID = circleID;
        this.circle = circle;
        this.serviceType = serviceType;
        this.error = error;
        this.operatorImage = operatorImage;
        this.consumerName = consumerName;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public String getOperator() {
        return operator;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getOperatorReference() {
        return operatorReference;
    }

    public String getCircleID() {
        return circleID;
    }

    public String getCircle() {
        return circle;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getError() {
        return error;
    }

    public String getOperatorImage() {
        return operatorImage;
    }

    public String getConsumerName() {
        return consumerName;
    }
}
