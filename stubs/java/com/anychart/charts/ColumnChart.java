/*
 * Stand-in for AnyChart's column chart (anychart.column()), which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.charts;

import com.anychart.core.ChartObject;

public class ColumnChart extends ChartObject {

    public ColumnChart(String jsExpression) {
        super(jsExpression);
    }
}
