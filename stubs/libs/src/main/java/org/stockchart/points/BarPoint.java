/*
 * Stand-in for the bar point of the StockChartView chart library, which no registry serves.
 * A bar spans two values (the chart adds volume bars as (0, volume)).
 */
package org.stockchart.points;

public class BarPoint {
    private double first;
    private double second;

    public BarPoint(double first, double second) {
        setValues(first, second);
    }

    public void setValues(double first, double second) {
        this.first = first;
        this.second = second;
    }

    /** {max, min} of the two values. */
    public double[] getMaxMin() {
        return new double[]{Math.max(first, second), Math.min(first, second)};
    }
}
