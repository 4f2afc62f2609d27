/*
 * Stand-in for AnyChart's chart credits, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.core.ui;

import com.anychart.core.ChartObject;

public class Credits extends ChartObject {

    public Credits(String jsExpression) {
        super(jsExpression);
    }
}
