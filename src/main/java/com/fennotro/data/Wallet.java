/*
 * Holds one ledger entry with the three amounts as BigDecimal and everything else as text. The
 * six-argument constructor forwards to the seven-argument one, so every field is assigned in one
 * place. There are no setters, and remark has no getter, so it is read through the public field.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One wallet ledger entry (wallet summary screens). The amounts are already rounded to two
 * places by the callers. rechargeNumber is null when the entry has no number.
 */
public class Wallet implements Serializable {
    private static final long serialVersionUID = 1L;

    public String transactionDate;
    /**
     * BigDecimal keeps amounts exact. Compare amounts with compareTo, since equals treats 10.0 and
     * 10.00 as different.
     */
    public BigDecimal creditAmount;
    public BigDecimal debitAmount;
    public BigDecimal balance;
    public String remark;
    public String transactionType;
    public String rechargeNumber;

    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String remark, String transactionType) {
        // Passes null for rechargeNumber, so a caller that shows the number must check for null
        // first.
        this(transactionDate, creditAmount, debitAmount, balance, remark, transactionType, null);
    }

    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String remark, String transactionType, String rechargeNumber) {
        this.transactionDate = transactionDate;
        this.creditAmount = creditAmount;
        this.debitAmount = debitAmount;
        this.balance = balance;
        this.remark = remark;
        this.transactionType = transactionType;
        this.rechargeNumber = rechargeNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }
}
