/*
 * Holds a sub-category together with its parent category's id and name as plain strings, so one
 * object can be passed whole as a Serializable extra or kept in a list without a separate category
 * lookup.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A shop sub-category and the category it belongs to.
 */
public class SubCategory implements Serializable {
    /**
     * Java serialization compares this value when reading an object back, so change it only when
     * the field layout changes in an incompatible way.
     */
    private static final long serialVersionUID = 1L;

    public String subCategoryID;
    public String subCategoryName;
    public String subCategoryImage;
    public String categoryID;
    public String categoryName;

    public SubCategory(String subCategoryID, String subCategoryName, String subCategoryImage, String categoryID, String categoryName) {
        this.subCategoryID = subCategoryID;
        this.subCategoryName = subCategoryName;
        this.subCategoryImage = subCategoryImage;
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
