package app.chart;

import com.anychart.core.ChartObject;
import com.anychart.core.ScaleVariables;

public class LinearElement extends ChartObject {
    /**
     * Sets no variable name and emits no script.
     */
    public LinearElement() {
        super();
    }
    public LinearElement(String v) {
        // Declare a new numbered script variable for this element
        this.variableName = new StringBuilder("linear").append(++ScaleVariables.counter).toString();
        com.anychart.APIlib.getInstance().addJSLine(variableName + " = " + v + ";");
    }
}
