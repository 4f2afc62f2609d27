/*
 * Holds one bank list entry as four strings in reply order. activeFlag is kept as the raw text
 * from the reply and is not interpreted here, so any filtering of inactive banks is left to the
 * code that builds or shows the list.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

/**
 * A bank from the Teldevik AEPS bank list (TELDEVIK_AEPS_GET_BANK_LIST "banklist" entries):
 * id, bankName, iinno and activeFlag, in the order the reply gives them.
 */
public class TeldevikAEPSBank implements Serializable {

    public String id;
    public String bankName;
    public String iinno;
    public String activeFlag;

    public TeldevikAEPSBank(String id, String bankName, String iinno, String activeFlag) {
        this.id = id;
        this.bankName = bankName;
        this.iinno = iinno;
        this.activeFlag = activeFlag;
    }

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIinno() {
        return iinno;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

}
