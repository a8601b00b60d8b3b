/*
 * Stand-in for the axis range of the StockChartView chart library, which no registry serves.
 * Says whether the time axis can be panned and pinch-zoomed and the bounds (in points) of its view length.
 */
package org.stockchart.core;

public class AxisRange {
    private boolean movable;
    private boolean zoomable;
    private double maxViewLength = Double.NaN;
    private double minViewLength = Double.NaN;

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /** NaN means no bound. */
    public void setMaxMinViewLength(double maxViewLength, double minViewLength) {
        this.maxViewLength = maxViewLength;
        this.minViewLength = minViewLength;
    }

    public boolean isMovable() {
        return movable;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public double getMaxViewLength() {
        return maxViewLength;
    }

    public double getMinViewLength() {
        return minViewLength;
    }
}
