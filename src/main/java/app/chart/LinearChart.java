/*
 * Adds no members; its implicit constructor only calls LinearElement's no-argument constructor.
 */
package app.chart;

public class LinearChart extends LinearElement {
}
