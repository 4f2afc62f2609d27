/*
 * The single constant's name(), CATEGORY, is the value sent, so renaming it changes the request.
 */
package shop;

/**
 * The "type" sent with a paged PRODUCTS request; the name is the string the server reads.
 */
public enum ProductListType {
    CATEGORY
}
