/*
 * Integer constants for three ordered levels: 1, 2 and 3.
 */
package app.network;

public class Level {
    public static final Integer LOW = 1;
    public static final Integer MEDIUM = 2;
    public static final Integer HIGH = 3;
}
