package com.fennotro.data;

import java.io.Serializable;

/**
 * A telecom circle (region) from the circle list: its server id and display name.
 * SelectCircle hands the list over as an intent extra, hence Serializable.
 */
public class Circle implements Serializable {
    /**
     * Fixed serial version for the extra hand-over.
     */
    private static final long serialVersionUID = 1L;

    public String circle_id;
    public String circle_name;

    public Circle(String circle_id, String circle_name) {
        this.circle_id = circle_id;
        this.circle_name = circle_name;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }
}
