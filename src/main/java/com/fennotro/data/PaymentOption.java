/*
 * Bundles one add-money choice: an int that selects the flow, a drawable id for the icon, display
 * text, a gateway key and the amount limits. The limits stay strings, so a caller that compares
 * them with an entered amount must parse both first.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A way to add money to the wallet (UPI, net banking, cards...), shown on AddMoneyOptions and
 * passed to AddMoneyNew. id selects the flow; api_id is the gateway key, or null.
 */
public class PaymentOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A plain int, so callers branch on its number rather than on the title text.
     */
    public int id;
    public String title;
    /** Drawable resource id. */
    public int icon;
    public String message;
    public String api_id;
    /**
     * Kept as the given text; nothing checks that it is numeric or that it does not exceed
     * max_amt.
     */
    public String min_amt;
    public String max_amt;

    public PaymentOption(int id, String title, int icon, String message, String api_id, String min_amt, String max_amt) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.message = message;
        this.api_id = api_id;
        this.min_amt = min_amt;
        this.max_amt = max_amt;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public String getApi_id() {
        return api_id;
    }

    public String getMin_amt() {
        return min_amt;
    }

    public String getMax_amt() {
        return max_amt;
    }
}
