/*
 * Stand-in for AnyChart's HoverMode enum, which no registry here serves. Only the constant the app uses;
 * getJsBase gives it as the quoted JavaScript value.
 */
package com.anychart.enums;

public enum HoverMode {
    /**
     * Only this constant exists here, while AnyChart's HoverMode has more.
     */
    BY_X("by-x");

    private final String value;

    HoverMode(String value) {
        this.value = value;
    }

    public String getJsBase() {
        return "\"" + value + "\"";
    }
}
