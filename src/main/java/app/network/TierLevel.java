/*
 * Defines three boxed integer codes, 1 to 3, as shared constants.
 */
package app.network;

public class TierLevel {
    public static final Integer TIER_ONE = 1;
    public static final Integer TIER_TWO = 2;
    public static final Integer TIER_THREE = 3;
}
