/*
 * Holds one settlement beneficiary from the bank reply as nine raw strings, exactly as received.
 * Flags such as verified and status are kept as text and not interpreted here, so any check on
 * them is left to the screens that list or pay the beneficiary. The object travels between screens
 * as a Serializable extra.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

/**
 * A Teldevik AEPS settlement beneficiary (TELDEVIK_AEPS_BENEFICIARIES "data" entries).
 * TeldevikAEPSSettlement receives it as the "Beneficiary" extra and sends its account details.
 */
public class TeldevikAEPSBeneficiary implements Serializable {

    public String bene_id;
    public String bankname;
    public String account;
    public String ifsc;
    public String name;
    public String account_type;
    public String verified;
    public String status;
    public String merchantcode;

    /**
     * The arguments are all strings in reply order, so swapping two of them, such as account and
     * ifsc, compiles without complaint; callers must keep that order.
     */
    public TeldevikAEPSBeneficiary(String bene_id, String bankname, String account, String ifsc, String name, String account_type, String verified, String status, String merchantcode) {
        this.bene_id = bene_id;
        this.bankname = bankname;
        this.account = account;
        this.ifsc = ifsc;
        this.name = name;
        this.account_type = account_type;
        this.verified = verified;
        this.status = status;
        this.merchantcode = merchantcode;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankname() {
        return bankname;
    }

    public String getAccount() {
        return account;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getName() {
        return name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getVerified() {
        return verified;
    }

    public String getStatus() {
        return status;
    }

    public String getMerchantcode() {
        return merchantcode;
    }

}
