/*
 * Stand-in for AnyChart's ValueDataEntry, which no registry here serves: a point with an x label
 * and a numeric value.
 */
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}
