/*
 * Carries one beneficiary as seven String fields set by the constructor and returned by plain
 * getters. It is Serializable, so it can be passed between screens whole. The bank appears twice,
 * as an id and as a name, and both are kept as given.
 */
package com.fennotro.money_transfer.dmt.teldevik.data;

import java.io.Serializable;

/**
 * A Teldevik DMT beneficiary (TELDEVIK_BENEFICIARIES entries); verified tells whether the
 * account has been checked with the bank.
 */
public class TeldevikBeneficiary implements Serializable {

    public String bene_id;
    public String bankid;
    public String bankname;
    public String name;
    public String accno;
    public String ifsc;
    /**
     * Stored as the server's string and never parsed here, so callers decide which text counts as
     * verified.
     */
    public String verified;

    /**
     * bankid comes before bankname and name before accno, so argument order must match these pairs
     * exactly.
     */
    public TeldevikBeneficiary(String bene_id, String bankid, String bankname, String name, String accno, String ifsc, String verified) {
        this.bene_id = bene_id;
        this.bankid = bankid;
        this.bankname = bankname;
        this.name = name;
        this.accno = accno;
        this.ifsc = ifsc;
        this.verified = verified;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }

    public String getName() {
        return name;
    }

    public String getAccno() {
        return accno;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getVerified() {
        return verified;
    }

}
