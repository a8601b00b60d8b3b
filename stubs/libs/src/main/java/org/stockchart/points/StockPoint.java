/*
 * Stand-in for the candle point of the StockChartView chart library, which no registry serves.
 * Only the members the app calls: one candle's time and prices.
 */
package org.stockchart.points;

public class StockPoint {
    private double open;
    private double high;
    private double low;
    private double close;
    private final long date;

    public StockPoint(double open, double high, double low, double close, long date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.date = date;
    }

    public void setValues(double open, double high, double low, double close) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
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
