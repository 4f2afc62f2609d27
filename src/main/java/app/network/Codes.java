/*
 * Holds two shared Integer constants, with the values 1 and 2.
 */
package app.network;

public class Codes {
    public static final Integer TYPE_ONE = 1;
    public static final Integer TYPE_TWO = 2;
}
