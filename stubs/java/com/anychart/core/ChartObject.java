/*
 * Stand-in for the base of AnyChart's chart elements, which no registry here serves. An element is
 * a JavaScript variable: creating it from an expression emits "name = expression;" through APIlib,
 * and jsBase is that variable's name, used by callers to emit further statements on it.
 */
package com.anychart.core;

import com.anychart.APIlib;

public class ChartObject {

    private static int counter;

    public String jsBase;
    protected String variableName;

    public ChartObject() {
    }

    public ChartObject(String jsExpression) {
        synchronized (ChartObject.class) {
            variableName = "element" + (++counter);
        }
        jsBase = variableName;
        APIlib.getInstance().addJSLine(variableName + " = " + jsExpression + ";");
    }
}
