/*
 * Each short constant carries the server's type string. toString returns that string rather than
 * name(), so code must use toString or string concatenation to send the right value.
 */
package store;

/**
 * The "type" of a products request for one section of the shop home: a = top products,
 * b = featured products, c = weekly best sellers, d = flash sale. toString gives the string the
 * server reads.
 */
public enum ProductType {
    a("TOP_PRODUCTS"),
    b("FEATURED_PRODUCTS"),
    c("BEST_SELLERS"),
    d("FLASH_SALE");

    private final String type;

    ProductType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
