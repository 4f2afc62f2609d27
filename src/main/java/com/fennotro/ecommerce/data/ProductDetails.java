/*
 * Holds one variant as seven strings from the constructor. cart_quantity is the only field with a
 * setter, so a cart change updates this object in place, while size, unit and price stay as first
 * given.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One variant (size / unit) of a product with its price and the quantity in the cart.
 */
public class ProductDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    public String product_details_id;
    public String size;
    public String measurement_unit;
    public String unit_name;
    public String unit_price;
    public String discount;
    /**
     * Text like the other numbers here. Changing it means parsing, adding and writing back through
     * setCart_quantity; for example, adding one turns "2" into "3".
     */
    public String cart_quantity;

    /**
     * String arguments in a fixed order: unit_price is fifth, discount sixth and cart_quantity
     * last.
     */
    public ProductDetails(String product_details_id, String size, String measurement_unit, String unit_name, String unit_price, String discount, String cart_quantity) {
        this.product_details_id = product_details_id;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.cart_quantity = cart_quantity;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getSize() {
        return size;
    }

    public String getMeasurement_unit() {
        return measurement_unit;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getCart_quantity() {
        return cart_quantity;
    }

    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }
}
