/*
 * Holds a bank name and its IIN as strings exactly as received, with no checking, so one object
 * can be handed between screens as a Serializable extra.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

/**
 * A bank offered for InstantPay AEPS: its name and the IIN the transaction request sends.
 * Passed between AEPSActivity, SelectBank and ViewStatement as a Serializable extra.
 */
public class InstantPayBank implements Serializable {

    /**
     * Public and mutable; nothing here prevents empty or null values.
     */
    public String bank_name;
    public String bank_iin;

    public InstantPayBank(String bank_name, String bank_iin) {
        this.bank_name = bank_name;
        this.bank_iin = bank_iin;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_iin() {
        return bank_iin;
    }

}
