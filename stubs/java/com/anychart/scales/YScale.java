/*
 * Stand-in for AnyChart's y scale, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.scales;

import com.anychart.core.ChartObject;

public class YScale extends ChartObject {

    public YScale(String jsExpression) {
        super(jsExpression);
    }
}
