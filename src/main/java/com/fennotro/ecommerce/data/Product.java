/*
 * Holds one product with its list of variants. inWishlist and details_list are the only fields
 * with setters, so a wishlist toggle or a fresh variant list updates the same object in place. The
 * constructor stores the given list itself, so later changes to that list show through this
 * product.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop product with its variants (details_list).
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;

    public String product_id;
    public String product_name;
    public String description;
    /**
     * brand_id has no getter; callers read the public field.
     */
    public String brand_id;
    public String brand_name;
    public String image;
    public String average_rating;
    /**
     * A boxed Boolean, so it can be null. A null-tolerant test such as
     * Boolean.TRUE.equals(inWishlist) treats null as not in the wishlist.
     */
    public Boolean inWishlist;
    public ArrayList<ProductDetails> details_list;

    public Product(String product_id, String product_name, String description, String brand_id, String brand_name, String image, String average_rating, Boolean inWishlist, ArrayList<ProductDetails> details_list) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.description = description;
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.image = image;
        this.average_rating = average_rating;
        this.inWishlist = inWishlist;
        this.details_list = details_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getImage() {
        return image;
    }

    public String getAverage_rating() {
        return average_rating;
    }

    public Boolean getInWishlist() {
        return inWishlist;
    }

    public ArrayList<ProductDetails> getDetails_list() {
        return details_list;
    }

    public void setInWishlist(Boolean inWishlist) {
        this.inWishlist = inWishlist;
    }

    /**
     * Replaces the list reference, not its contents; code still holding the old list keeps seeing
     * the old variants.
     */
    public void setDetails_list(ArrayList<ProductDetails> details_list) {
        this.details_list = details_list;
    }
}
