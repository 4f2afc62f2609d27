/*
 * Stand-in for AnyChart's numbering of scale variables, which no registry here serves: each new
 * scale takes the next number for its JavaScript variable name.
 */
package com.anychart.core;

public final class ScaleVariables {

    public static int counter;

    private ScaleVariables() {
    }
}
