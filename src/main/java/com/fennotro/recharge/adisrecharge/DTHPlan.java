/*
 * Groups the package details of one package type, in the same shape DTHChannel uses for channels.
 * setDetailsList replaces the list reference. The ArrayList and String fields keep the whole group
 * Serializable.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The DTH packages of one package type (one tab of AdisDTHPlansActivity).
 */
public class DTHPlan implements Serializable {

    public String package_type;
    public ArrayList<DTHPlanDetails> detailsList;

    public DTHPlan(String package_type, ArrayList<DTHPlanDetails> detailsList) {
        this.package_type = package_type;
        this.detailsList = detailsList;
    }

    public String getPackage_type() {
        return package_type;
    }

    public ArrayList<DTHPlanDetails> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(ArrayList<DTHPlanDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
