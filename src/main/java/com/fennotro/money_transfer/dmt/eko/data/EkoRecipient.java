/*
 * Holds one recipient as six plain String fields set in the constructor. It is Serializable, so
 * the whole object can travel to another screen as an intent extra. The getters only return the
 * fields. Because the fields are public and non-final, callers can also read or change them
 * directly.
 */
package com.fennotro.money_transfer.dmt.eko.data;

import java.io.Serializable;

/**
 * An Eko DMT recipient (EKO_GET_RECIPIENTS "recipient_list" entries). EkoMoneyTransfer
 * receives it as the "Beneficiary" extra.
 */
public class EkoRecipient implements Serializable {

    public String recipient_id;
    public String bank;
    public String recipient_mobile;
    public String recipient_name;
    public String ifsc;
    public String account;

    public EkoRecipient(String recipient_id, String bank, String recipient_mobile, String recipient_name, String ifsc, String account) {
        this.recipient_id = recipient_id;
        this.bank = bank;
        this.recipient_mobile = recipient_mobile;
        this.recipient_name = recipient_name;
        this.ifsc = ifsc;
        this.account = account;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getBank() {
        return bank;
    }

    public String getRecipient_mobile() {
        return recipient_mobile;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }

}
