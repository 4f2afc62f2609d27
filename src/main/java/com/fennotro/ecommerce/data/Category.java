/*
 * Holds a category's id, name and image reference as strings that the constructor sets once and
 * the getters read back. Nothing is checked, so null or empty values pass through unchanged.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A shop category.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    public String categoryID;
    public String categoryName;
    public String categoryImage;

    public Category(String categoryID, String categoryName, String categoryImage) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
