/*
 * Stand-in for AnyChart's AnyChartView, which no registry here serves. The real view draws the
 * chart script in a WebView with the AnyChart JavaScript bundle, which is not available here; this
 * view keeps the chart and its finished script (readable with getScript) and draws nothing.
 */
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.anychart.core.ChartObject;

public class AnyChartView extends FrameLayout {

    private ChartObject chart;
    private String script = "";

    public AnyChartView(Context context) {
        super(context);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the statements emitted so far as this chart's script and ends it with a draw call. */
    public void setChart(ChartObject chart) {
        // Only the script is kept and nothing is drawn, unlike AnyChart's view, which renders the
        // chart in a WebView.
        this.chart = chart;
        this.script = APIlib.getInstance().takeScript()
                + chart.jsBase + ".container(\"container\");\n"
                + chart.jsBase + ".draw();\n";
    }

    public ChartObject getChart() {
        return chart;
    }

    public String getScript() {
        return script;
    }
}
