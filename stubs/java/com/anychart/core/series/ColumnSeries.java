/*
 * Stand-in for AnyChart's column series, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.core.series;

import com.anychart.core.ChartObject;

public class ColumnSeries extends ChartObject {

    public ColumnSeries(String jsExpression) {
        super(jsExpression);
    }
}
