/*
 * Stand-in for AnyChart's JavaScript helper, which no registry here serves.
 */
package com.anychart.core;

public final class JsElement {

    private JsElement() {
    }

    /** Gives the text as a double-quoted JavaScript string literal. */
    public static String wrapQuotes(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
