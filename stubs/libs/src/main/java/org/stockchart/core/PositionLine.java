/*
 * Stand-in for the position line of the StockChartView chart library, which no registry serves.
 * A line across the plot at a price, with its label on the right axis.
 */
package org.stockchart.core;

import org.stockchart.utils.GridPainter;

public class PositionLine {
    final double price;
    final int color;
    final float textSize;
    final GridPainter.IGridLabelsProvider labelProvider;

    public PositionLine(double price, int color, float textSize, GridPainter.IGridLabelsProvider labelProvider) {
        this.price = price;
        this.color = color;
        this.textSize = textSize;
        this.labelProvider = labelProvider;
    }
}
