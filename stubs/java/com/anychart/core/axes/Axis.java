/*
 * Stand-in for AnyChart's chart axis, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.core.axes;

import com.anychart.core.ChartObject;

public class Axis extends ChartObject {

    public Axis(String jsExpression) {
        super(jsExpression);
    }
}
