package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A heading inside a plan category (the "jio" layout) with the plans under it.
 */
public class MobilePlanHeading implements Serializable {
    private static final long serialVersionUID = 1L;

    public String heading;
    public ArrayList<MobilePlanDetails> detailsList;

    public MobilePlanHeading(String heading, ArrayList<MobilePlanDetails> detailsList) {
        this.heading = heading;
        this.detailsList = detailsList;
    }

    public String getHeading() {
        return heading;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }
}
