package com.fennotro.data;

import java.io.Serializable;

/**
 * A recharge plan row of the simple plan lists: an item id (callers pass 0), the recharge
 * amount and the plan description.
 */
public class ListDataItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Since callers pass 0, every row has the same id, so rows cannot be told apart by getId.
     */
    public int id;
    public String rechargeAmount;
    public String description;

    public ListDataItem(int id, String rechargeAmount, String description) {
        this.id = id;
        this.rechargeAmount = rechargeAmount;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getDescription() {
        return description;
    }
}
