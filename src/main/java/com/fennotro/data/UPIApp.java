/*
 * Holds one linked UPI app as eight strings, which the constructor sets once and the getters read
 * back; there are no setters. appPackageName, upiId and the bank fields are stored exactly as
 * passed, and nothing checks them.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A UPI app the user has linked, with the bank account behind it (add money screens).
 * SelectUPIApp returns it as the result extra "UPIApp".
 */
public class UPIApp implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String appName;
    public String appLogo;
    public String appPackageName;
    public String upiId;
    /** The customer bank id (customer_bank_id). */
    public String bankId;
    public String bankName;
    public String acHolderName;

    /**
     * All arguments are Strings, so the order must be kept: upiId is fifth and bankId sixth.
     * Swapping them compiles, but every reader of either field then gets the other value.
     */
    public UPIApp(String id, String appName, String appLogo, String appPackageName, String upiId, String bankId, String bankName, String acHolderName) {
        this.id = id;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.acHolderName = acHolderName;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAcHolderName() {
        return acHolderName;
    }
}
