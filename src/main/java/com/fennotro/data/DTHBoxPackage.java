package com.fennotro.data;

import java.io.Serializable;

/**
 * A DTH set-top box package offered by the operator (SelectDTHBoxPackage).
 */
public class DTHBoxPackage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String description;
    public String amount;
    /** The server's package_key. */
    public String key;

    /**
     * Order is name, description, amount, key. All are strings, so a swap is not caught at compile
     * time.
     */
    public DTHBoxPackage(String name, String description, String amount, String key) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }
}
