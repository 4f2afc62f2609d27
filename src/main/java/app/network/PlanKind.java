/*
 * Defines three boxed integer codes, 1 to 3, as shared static constants.
 */
package app.network;

public class PlanKind {

    public static final Integer KIND_ONE = 1;
    public static final Integer KIND_TWO = 2;
    public static final Integer KIND_THREE = 3;

}
