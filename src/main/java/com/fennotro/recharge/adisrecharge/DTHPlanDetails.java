/*
 * Holds one package as eight String fields set in the constructor and read back through getters.
 * Prices for the four terms are stored side by side and never converted in this class. Because
 * nothing here parses them, an empty or non-numeric price stays as received until the fragment
 * reads it.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

/**
 * One DTH package as the plans endpoint returns it: name, the price for 1, 3, 6 and 12 months
 * (kept as the server's strings; DTHPlanFragment parses them), description, language and id.
 * Serializable because the plan lists are passed to DTHPlanFragment in its arguments.
 */
public class DTHPlanDetails implements Serializable {

    public String packagename;
    /**
     * Price for the one-month term; amount_3, amount_6 and amount_12 hold the 3-, 6- and 12-month
     * terms.
     */
    public String amount;
    public String amount_3;
    public String amount_6;
    public String amount_12;
    public String description;
    public String package_language;
    public String packageid;

    /**
     * Eight String arguments with the four prices next to each other. An argument shifted by one
     * place would quietly show the wrong price for a term.
     */
    public DTHPlanDetails(String packagename, String amount, String amount_3, String amount_6, String amount_12, String description, String package_language, String packageid) {
        this.packagename = packagename;
        this.amount = amount;
        this.amount_3 = amount_3;
        this.amount_6 = amount_6;
        this.amount_12 = amount_12;
        this.description = description;
        this.package_language = package_language;
        this.packageid = packageid;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_3() {
        return amount_3;
    }

    public String getAmount_6() {
        return amount_6;
    }

    public String getAmount_12() {
        return amount_12;
    }

    public String getDescription() {
        return description;
    }

    public String getPackage_language() {
        return package_language;
    }

    public String getPackageid() {
        return packageid;
    }
}
