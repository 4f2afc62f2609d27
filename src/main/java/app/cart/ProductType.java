/*
 * One constant; BRAND.name() yields exactly the text "BRAND".
 */
package app.cart;

/**
 * The "type" of a products request for one brand's products; the name is the string the server
 * reads.
 */
public enum ProductType {
    BRAND
}
