/*
 * Stand-in for the series base of the StockChartView chart library, which no registry serves.
 * A named list of points drawn against the Y axis of one side of its area.
 */
package org.stockchart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.stockchart.core.Axis;

import java.util.ArrayList;
import java.util.List;

public abstract class SeriesBase<P> {
    private final List<P> points = new ArrayList<>();
    private String name;
    private Axis.Side yAxisSide = Axis.Side.RIGHT;

    public List<P> getPoints() {
        return points;
    }

    public int getPointCount() {
        return points.size();
    }

    public P getPointAt(int index) {
        return points.get(index);
    }

    public P getLastPoint() {
        return points.get(points.size() - 1);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYAxisSide(Axis.Side side) {
        yAxisSide = side;
    }

    public Axis.Side getYAxisSide() {
        return yAxisSide;
    }

    /** Widens range {min, max} to the values of the points from..from+length. */
    public abstract void extendRange(int from, int length, double[] range);

    /** Draws the points from..from+length, point i centred in slot i - from of the plot, values mapped min..max. */
    public abstract void draw(Canvas canvas, Paint paint, RectF plot, int from, int length, double min, double max);

    public static float valueToY(RectF plot, double value, double min, double max) {
        return (float) (plot.bottom - (value - min) / (max - min) * plot.height());
    }

    protected int end(int from, int length) {
        return Math.min(from + length, points.size());
    }
}
