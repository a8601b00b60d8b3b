/*
 * Stand-in for the candle point of the StockChartView chart library, which no registry serves.
 * Only the members the app calls: one candle's time and prices.
 */
package org.stockchart.points;

public class StockPoint {
    private final double open;
    private final double high;
    private final double low;
    private final double close;
    private final long date;

    public StockPoint(double open, double high, double low, double close, long date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.date = date;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public long getDate() {
        return date;
    }
}
