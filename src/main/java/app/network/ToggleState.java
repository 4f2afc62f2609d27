/*
 * Integer constants for a two-state flag: 0 is disabled and 1 is enabled.
 */
package app.network;

public class ToggleState {
    public static final Integer DISABLED = 0;
    public static final Integer ENABLED = 1;
}
