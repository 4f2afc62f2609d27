package com.fennotro.data;

import java.io.Serializable;

/**
 * A money transfer (DMT) beneficiary of a remitter.
 */
public class Beneficiary implements Serializable {
    /**
     * Fixed serial version, so serialized copies stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String beneficiaryCode;
    public String beneficiaryName;
    public String accountNumber;
    public String accountType;
    public String IFSC;
    public String bankname;

    /**
     * Arguments follow field order. All are strings, so passing IFSC and bank name swapped
     * compiles without error.
     */
    public Beneficiary(String beneficiaryCode, String beneficiaryName, String accountNumber, String accountType, String IFSC, String bankname) {
        this.beneficiaryCode = beneficiaryCode;
        this.beneficiaryName = beneficiaryName;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.IFSC = IFSC;
        this.bankname = bankname;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getIFSC() {
        return IFSC;
    }

    public String getBankname() {
        return bankname;
    }
}
