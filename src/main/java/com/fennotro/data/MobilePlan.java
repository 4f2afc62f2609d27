package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plan category (one tab of the plans screen). For the "jio" layout the plans sit under
 * headings (headingList); otherwise detailsList holds them directly.
 */
public class MobilePlan implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;
    public ArrayList<MobilePlanDetails> detailsList;
    public boolean jio;
    public ArrayList<MobilePlanHeading> headingList;

    public MobilePlan(String type, ArrayList<MobilePlanDetails> detailsList, boolean jio, ArrayList<MobilePlanHeading> headingList) {
        this.type = type;
        this.detailsList = detailsList;
        this.jio = jio;
        this.headingList = headingList;
    }

    public String getType() {
        return type;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }

    public boolean getJio() {
        return jio;
    }

    public ArrayList<MobilePlanHeading> getHeadingList() {
        return headingList;
    }
}
