/*
 * Defines boxed integer codes 1, 2 and 6 as shared constants.
 */
package app.network;

public class ViewType {
    public static final Integer VIEW_ONE = 1;
    public static final Integer VIEW_TWO = 2;
    public static final Integer VIEW_SIX = 6;
}
