/*
 * Defines two boxed integer codes, 1 and 2, as shared static constants.
 */
package app.network;

public class ButtonState {

    public static final Integer STATE_ONE = 1;
    public static final Integer STATE_TWO = 2;
}
