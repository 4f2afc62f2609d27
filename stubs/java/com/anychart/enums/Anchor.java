/*
 * Stand-in for AnyChart's Anchor enum, which no registry here serves. Only the constant the app uses;
 * getJsBase gives it as the quoted JavaScript value.
 */
package com.anychart.enums;

public enum Anchor {
    /**
     * Only this constant exists here, while AnyChart's Anchor has many more.
     */
    CENTER_BOTTOM("center-bottom");

    private final String value;

    Anchor(String value) {
        this.value = value;
    }

    public String getJsBase() {
        return "\"" + value + "\"";
    }
}
