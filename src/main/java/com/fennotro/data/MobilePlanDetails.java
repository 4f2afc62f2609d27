package com.fennotro.data;

import java.io.Serializable;

/**
 * One mobile recharge plan: description, amount and validity text.
 */
public class MobilePlanDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    public String description;
    public String rechargeAmount;
    public String validity;

    /**
     * Order is description, amount, validity, unlike ListDataItem, which takes the amount before
     * the description.
     */
    public MobilePlanDetails(String description, String rechargeAmount, String validity) {
        this.description = description;
        this.rechargeAmount = rechargeAmount;
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getValidity() {
        return validity;
    }
}
