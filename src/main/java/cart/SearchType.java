/*
 * Four search targets. Because each constant's name travels as text, renaming a constant changes
 * the strings sent and matched.
 */
package cart;

/**
 * What a search suggestion or product filter points at. The constant's name is the "type" string
 * the server sends with a suggestion and expects back with PRODUCTS_BY_FILTER.
 */
public enum SearchType {
    CATEGORY,
    SUBCATEGORY,
    BRAND,
    PRODUCT
}
