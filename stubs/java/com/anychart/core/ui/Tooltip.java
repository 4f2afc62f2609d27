/*
 * Stand-in for AnyChart's tooltip, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.core.ui;

import com.anychart.core.ChartObject;

public class Tooltip extends ChartObject {

    public Tooltip(String jsExpression) {
        super(jsExpression);
    }
}
