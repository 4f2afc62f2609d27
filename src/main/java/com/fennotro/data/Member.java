package com.fennotro.data;

import java.io.Serializable;

/**
 * A member (downline customer) of a distributor, as listed in the member reports.
 */
public class Member implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The customer id the server uses in requests. */
    public String ID;
    public String firstName;
    public String lastName;
    /** Wallet balance, two decimals. */
    public String balance;
    /** The id shown to users (customer_display_id). */
    public String displayID;

    /**
     * ID comes first and displayID last. Both are strings, so swapping them compiles but sends the
     * shown id to the server.
     */
    public Member(String ID, String firstName, String lastName, String balance, String displayID) {
        this.ID = ID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.balance = balance;
        this.displayID = displayID;
    }

    public String getID() {
        return ID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBalance() {
        return balance;
    }

    public String getDisplayID() {
        return displayID;
    }
}
