/*
 * Holds one commission package as three plain strings, which the constructor sets once and the
 * getters read back. Nothing here checks or converts them, so a null passed in stays null.
 * Serializable lets the object be written and read with standard Java serialization.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A commission package a distributor has created, for one customer type.
 */
public class Package implements Serializable {
    private static final long serialVersionUID = 1L;

    public String package_id;
    public String package_name;
    public String customer_type;

    public Package(String package_id, String package_name, String customer_type) {
        this.package_id = package_id;
        this.package_name = package_name;
        this.customer_type = customer_type;
    }

    public String getPackage_id() {
        return package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getCustomer_type() {
        return customer_type;
    }
}
