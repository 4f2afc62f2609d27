/*
 * Carries one beneficiary and the id of the sender that owns it, as seven String fields set once
 * and read through getters. It is Serializable, so the whole record can be handed to another
 * screen. Values are kept exactly as given, including nulls.
 */
package com.fennotro.money_transfer.dmt.netlink.data;

import java.io.Serializable;

/**
 * A Netlink DMT beneficiary with the sender it belongs to.
 */
public class NetlinkBeneficiary implements Serializable {

    public String name;
    public String mobile;
    public String bank_name;
    public String account_no;
    public String ifsc;
    public String beneficiary_id;
    /**
     * Stored on each beneficiary, so code holding only this object still has the owning sender's
     * id.
     */
    public String sender_id;

    /**
     * The display fields come first and the two ids last. Callers must follow this order, because
     * every argument is a String and a swap would not be caught.
     */
    public NetlinkBeneficiary(String name, String mobile, String bank_name, String account_no, String ifsc, String beneficiary_id, String sender_id) {
        this.name = name;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.account_no = account_no;
        this.ifsc = ifsc;
        this.beneficiary_id = beneficiary_id;
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getSender_id() {
        return sender_id;
    }

}
