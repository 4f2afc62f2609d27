/*
 * Stand-in for AnyChart's axis labels, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.core.ui;

import com.anychart.core.ChartObject;

public class Labels extends ChartObject {

    public Labels(String jsExpression) {
        super(jsExpression);
    }
}
