/*
 * Stand-in for AnyChart's DataEntry, which no registry here serves: one data point, a set of
 * named values written out as a JavaScript object literal.
 */
package com.anychart.chart.common.dataentry;

import com.anychart.core.JsElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataEntry {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void setValue(String key, Number value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** The point as a JavaScript object literal, e.g. {x: "01 Jan", value: 10.0}. */
    public String generateJs() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append(": ");
            Object v = e.getValue();
            sb.append(v instanceof Number ? String.valueOf(v) : JsElement.wrapQuotes(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }
}
