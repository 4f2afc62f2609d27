/*
 * Holds a brand's id, name and image reference as strings that the constructor sets once. There
 * are no setters, and the image value is kept exactly as passed.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A shop brand.
 */
public class Brand implements Serializable {
    private static final long serialVersionUID = 1L;

    public String brandID;
    public String brandName;
    public String brandImage;

    public Brand(String brandID, String brandName, String brandImage) {
        this.brandID = brandID;
        this.brandName = brandName;
        this.brandImage = brandImage;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
