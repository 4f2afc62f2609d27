/*
 * Stand-in for AnyChart's TooltipPositionMode enum, which no registry here serves. Only the constant the app uses;
 * getJsBase gives it as the quoted JavaScript value.
 */
package com.anychart.enums;

public enum TooltipPositionMode {
    /**
     * Only this constant exists here, while AnyChart's TooltipPositionMode has more.
     */
    POINT("point");

    private final String value;

    TooltipPositionMode(String value) {
        this.value = value;
    }

    public String getJsBase() {
        return "\"" + value + "\"";
    }
}
