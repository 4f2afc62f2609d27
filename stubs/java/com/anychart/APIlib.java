/*
 * Stand-in for AnyChart's APIlib (com.github.AnyChart:AnyChart-Android), which no registry here
 * serves. AnyChart builds a chart by emitting JavaScript statements; this stand-in collects those
 * statements in order so that AnyChartView.setChart can take them as the chart's script.
 */
package com.anychart;

import java.util.ArrayList;
import java.util.List;

public class APIlib {

    private static APIlib instance;
    private final List<String> lines = new ArrayList<>();

    public static synchronized APIlib getInstance() {
        if (instance == null) {
            instance = new APIlib();
        }
        return instance;
    }

    /** Appends one JavaScript statement to the script of the chart being built. */
    public synchronized void addJSLine(String line) {
        lines.add(line);
    }

    /** Returns the statements collected since the last call and starts a new script. */
    public synchronized String takeScript() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        lines.clear();
        return sb.toString();
    }
}
