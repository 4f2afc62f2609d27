/*
 * The constant's name is the value sent, so renaming ID would change what the server receives.
 */
package shop;

/**
 * The "type" of a GET_PRODUCTS request for one product: ID asks for the product whose id is sent.
 */
public enum ProductQueryType {
    ID
}
