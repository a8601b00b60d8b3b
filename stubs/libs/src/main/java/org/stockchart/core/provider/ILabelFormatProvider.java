/*
 * Stand-in for the axis label provider of the StockChartView chart library, which no registry serves.
 */
package org.stockchart.core.provider;

import org.stockchart.core.Axis;

public interface ILabelFormatProvider {
    /** Text of the axis label at value (for the time axis the value is a point index). */
    String getAxisLabel(Axis axis, Double value);
}
