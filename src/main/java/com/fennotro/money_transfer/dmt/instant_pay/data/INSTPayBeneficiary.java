/*
 * Carries one beneficiary as seven String fields fixed by the constructor. It is Serializable, so
 * it can be passed between screens. Nothing checks the values, so status and the bank and account
 * pair stay exactly as received, and a null passes through the getters unchanged.
 */
package com.fennotro.money_transfer.dmt.instant_pay.data;

import java.io.Serializable;

/**
 * An InstantPay DMT beneficiary. An entry without a bank is a UPI beneficiary (the account holds
 * the VPA).
 */
public class INSTPayBeneficiary implements Serializable {

    public String beneficiary_id;
    public String bene_name;
    public String bene_mobile;
    public String account;
    public String bank;
    public String status;
    public String ifsc;

    /**
     * Seven String arguments in the declared field order. account comes before bank and ifsc comes
     * last, so callers must keep that order or values land in the wrong fields.
     */
    public INSTPayBeneficiary(String beneficiary_id, String bene_name, String bene_mobile, String account, String bank, String status, String ifsc) {
        this.beneficiary_id = beneficiary_id;
        this.bene_name = bene_name;
        this.bene_mobile = bene_mobile;
        this.account = account;
        this.bank = bank;
        this.status = status;
        this.ifsc = ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBene_name() {
        return bene_name;
    }

    public String getBene_mobile() {
        return bene_mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getStatus() {
        return status;
    }

    public String getIfsc() {
        return ifsc;
    }

}
