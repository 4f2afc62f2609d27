/*
 * Stand-in for AnyChart's chart interactivity settings, which no registry here serves. Created from the JavaScript
 * expression that yields it (see ChartObject).
 */
package com.anychart.core;

import com.anychart.core.ChartObject;

public class Interactivity extends ChartObject {

    public Interactivity(String jsExpression) {
        super(jsExpression);
    }
}
