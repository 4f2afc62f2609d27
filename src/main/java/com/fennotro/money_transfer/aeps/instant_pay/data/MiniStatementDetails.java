/*
 * Holds one mini-statement row with type, amount and narration as raw strings, exactly as
 * received. Nothing here parses the amount or checks that the type is credit or debit, so
 * displaying or summing them is left to the screens that use it.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

/**
 * One mini-statement row: the transaction type (credit or debit, as the bank sends it), the amount
 * and the narration.
 */
public class MiniStatementDetails implements Serializable {

    public String txnType;
    public String amount;
    public String narration;

    public MiniStatementDetails(String txnType, String amount, String narration) {
        this.txnType = txnType;
        this.amount = amount;
        this.narration = narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }
}
