/*
 * Stand-in for the grid painter of the StockChartView chart library, which no registry serves.
 * Only its label provider interface is used (by position lines).
 */
package org.stockchart.utils;

public final class GridPainter {
    private GridPainter() {
    }

    public interface IGridLabelsProvider {
        String getLabel(double value);
    }
}
