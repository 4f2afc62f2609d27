/*
 * Holds one cart line as thirteen strings from the constructor, read through getters with no
 * setters. Quantity, price, discount and the three tax rates all stay as text, so any total must
 * parse them first. Nothing here computes a line amount.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One item in the shopping cart: the product variant, its quantity, price, discount and tax rates.
 */
public class Cart implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Uses the same key as ProductDetails.product_details_id, so a cart line can be matched back
     * to its variant.
     */
    public String product_details_id;
    /**
     * Kept as a String. A caller that needs arithmetic parses it, and a non-numeric value fails at
     * that parse, not here.
     */
    public String quantity;
    public String product_id;
    public String product_name;
    public String image;
    public String size;
    public String measurement_unit;
    public String unit_name;
    public String unit_price;
    public String discount;
    public String igst_rate;
    public String cgst_rate;
    public String sgst_rate;

    /**
     * Positional String arguments: unit_price is ninth, discount tenth, then igst_rate, cgst_rate
     * and sgst_rate. Swapping discount and unit_price, for example, compiles but shows the
     * discount as the price.
     */
    public Cart(String product_details_id, String quantity, String product_id, String product_name, String image, String size, String measurement_unit, String unit_name, String unit_price, String discount, String igst_rate, String cgst_rate, String sgst_rate) {
        this.product_details_id = product_details_id;
        this.quantity = quantity;
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.igst_rate = igst_rate;
        this.cgst_rate = cgst_rate;
        this.sgst_rate = sgst_rate;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage() {
        return image;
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

    public String getIgst_rate() {
        return igst_rate;
    }

    public String getCgst_rate() {
        return cgst_rate;
    }

    public String getSgst_rate() {
        return sgst_rate;
    }
}
