/*
 * Stand-in for a chart area of the StockChartView chart library, which no registry serves.
 * Holds its axes, series and position lines and draws them plainly; shows the details (OHLCV box or AIM crosshair)
 * of the candle the user touched and reports them to its listener.
 */
package org.stockchart.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.stockchart.points.StockPoint;
import org.stockchart.series.SeriesBase;
import org.stockchart.series.StockSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its series into the rectangle the chart view hands it, fitting each value axis to the
 * visible points with a 5% margin. It keeps the plot rectangle, window and ranges from that draw
 * so that later touches map to a candle index and a price. showDetails therefore returns false
 * until a draw with a positive window has run. A price at the exact top of the plot gives the
 * range maximum, and one at the bottom gives the minimum.
 */
public class Area {
    private static final int TEXT_COLOR = 0xFF808080;
    private static final int GRID_COLOR = 0x30808080;

    public enum CandleDetailsMode { OHLCV, AIM }

    public interface CandleDrawDetailsListener {
        /** details == null: the details were dismissed. */
        void onDrawCandleDetails(Area area, DrawCandleDetails details);
    }

    public interface DrawPositionListener {
        void onDrawPosition(double value, float y);
    }

    /** Label of the crosshair on an axis: its text and box. */
    public abstract static class CandleLabelProvider {
        public abstract String getLabel(StockPoint candle, double data);

        public Appearance defineAppearance() {
            return new Appearance();
        }
    }

    public static class DrawCandleDetails {
        private final CandleDetailsMode mode;
        private final float x;
        private final float y;
        private final Double value;
        private final StockPoint point;
        private final int index;

        private DrawCandleDetails(CandleDetailsMode mode, float x, float y, Double value, StockPoint point, int index) {
            this.mode = mode;
            this.x = x;
            this.y = y;
            this.value = value;
            this.point = point;
            this.index = index;
        }

        public CandleDetailsMode getCandleDetailsMode() {
            return mode;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /** Price under the touch point. */
        public Double getValue() {
            return value;
        }

        public StockPoint getPoint() {
            return point;
        }

        public int getIndex() {
            return index;
        }
    }

    private final Axis leftAxis = new Axis(Axis.Side.LEFT);
    private final Axis rightAxis = new Axis(Axis.Side.RIGHT);
    private final Axis bottomAxis = new Axis(Axis.Side.BOTTOM);
    private Axis.Side horizontalGridAxisSide = Axis.Side.BOTTOM;
    private Axis.Side verticalGridAxis = Axis.Side.RIGHT;
    private boolean verticalGridVisible = true;
    private boolean horizontalGridVisible = true;
    private CandleLabelProvider candleInfoLabelProvider;
    private CandleLabelProvider priceLabelProvider;
    private CandleDrawDetailsListener candleDrawDetailsListener;
    private DrawPositionListener drawPositionListener;
    private final List<SeriesBase<?>> series = new ArrayList<>();
    private final List<PositionLine> positionLines = new ArrayList<>();
    private DrawCandleDetails details;

    // Geometry of the last draw, used to map touches to candles and prices.
    private final RectF bounds = new RectF();
    private final RectF plot = new RectF();
    private int first;
    private int length;
    private final double[] leftRange = new double[2];
    private final double[] rightRange = new double[2];

    public Axis getLeftAxis() {
        return leftAxis;
    }

    public Axis getRightAxis() {
        return rightAxis;
    }

    public Axis getBottomAxis() {
        return bottomAxis;
    }

    /** Side of the time axis whose label positions the vertical grid lines follow. */
    public void setHorizontalGridAxisSide(Axis.Side side) {
        horizontalGridAxisSide = side;
    }

    /** Side of the value axis whose lines count the horizontal grid lines follow. */
    public void setVerticalGridAxis(Axis.Side side) {
        verticalGridAxis = side;
    }

    public void setVerticalGridVisible(boolean visible) {
        verticalGridVisible = visible;
    }

    public void setHorizontalGridVisible(boolean visible) {
        horizontalGridVisible = visible;
    }

    public void setCandleInfoLabelProvider(CandleLabelProvider provider) {
        candleInfoLabelProvider = provider;
    }

    public void setPriceLabelProvider(CandleLabelProvider provider) {
        priceLabelProvider = provider;
    }

    public void setCandleDrawDetailsListener(CandleDrawDetailsListener listener) {
        candleDrawDetailsListener = listener;
    }

    public void setDrawPositionListener(DrawPositionListener listener) {
        drawPositionListener = listener;
    }

    public void addSeries(SeriesBase<?> s) {
        series.add(s);
    }

    public List<SeriesBase<?>> getSeries() {
        return series;
    }

    public List<PositionLine> getPositionLines() {
        return positionLines;
    }

    public int getPointCount() {
        int count = 0;
        for (SeriesBase<?> s : series) count = Math.max(count, s.getPointCount());
        return count;
    }

    public boolean contains(float y) {
        return y >= bounds.top && y <= bounds.bottom;
    }

    /** Draws the points first..first+length of every series into area. */
    public void draw(Canvas canvas, Paint paint, RectF area, int first, int length) {
        bounds.set(area);
        this.first = first;
        this.length = length;
        plot.set(area.left + leftAxis.getSpace(), area.top, area.right - rightAxis.getSpace(), area.bottom - bottomAxis.getSpace());
        if (length <= 0 || plot.width() <= 0 || plot.height() <= 0) return;
        boolean hasLeft = fitRange(Axis.Side.LEFT, leftRange);
        boolean hasRight = fitRange(Axis.Side.RIGHT, rightRange);

        paint.setStrokeWidth(1f);
        paint.setColor(GRID_COLOR);
        if (horizontalGridVisible) {
            Axis axis = verticalGridAxis == Axis.Side.LEFT ? leftAxis : rightAxis;
            int n = Math.max(1, axis.getLinesCount());
            for (int k = 0; k < n; k++) {
                float y = plot.bottom - (k + 0.5f) * plot.height() / n;
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
        }
        if (verticalGridVisible && horizontalGridAxisSide == Axis.Side.BOTTOM) {
            int n = Math.max(1, bottomAxis.getLinesCount());
            for (int k = 0; k < n; k++) {
                float x = candleX(first + (int) ((k + 0.5f) * length / n));
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }

        canvas.save();
        canvas.clipRect(plot);
        for (SeriesBase<?> s : series) {
            double[] range = s.getYAxisSide() == Axis.Side.LEFT ? leftRange : rightRange;
            if (s.getYAxisSide() == Axis.Side.LEFT ? hasLeft : hasRight) {
                s.draw(canvas, paint, plot, first, length, range[0], range[1]);
            }
        }
        canvas.restore();

        if (hasRight) {
            for (PositionLine line : positionLines) {
                float y = SeriesBase.valueToY(plot, line.price, rightRange[0], rightRange[1]);
                if (y < plot.top || y > plot.bottom) continue;
                paint.setColor(line.color);
                paint.setStrokeWidth(2f);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
                String text = line.labelProvider != null ? line.labelProvider.getLabel(line.price) : String.valueOf(line.price);
                drawBox(canvas, paint, text, plot.right + rightAxis.getSpace() / 2, y, line.textSize, 0, line.color, 1f, line.color);
                if (drawPositionListener != null) drawPositionListener.onDrawPosition(line.price, y);
            }
            drawValueLabels(canvas, paint, rightAxis, rightRange);
        }
        if (hasLeft) drawValueLabels(canvas, paint, leftAxis, leftRange);
        drawTimeLabels(canvas, paint);
        drawDetails(canvas, paint);
    }

    /** Shows the details of the candle at x (view coordinates) and tells the listener; false when there is none. */
    public boolean showDetails(float x, float y, CandleDetailsMode mode) {
        StockSeries stock = stockSeries();
        if (stock == null || length <= 0 || plot.width() <= 0) return false;
        int last = Math.min(first + length, stock.getPointCount()) - 1;
        int index = Math.max(first, Math.min(last, first + (int) ((x - plot.left) / plot.width() * length)));
        if (index > last) return false;
        float cy = Math.max(plot.top, Math.min(plot.bottom, y));
        double[] range = stock.getYAxisSide() == Axis.Side.LEFT ? leftRange : rightRange;
        double value = range[0] + (plot.bottom - cy) / plot.height() * (range[1] - range[0]);
        details = new DrawCandleDetails(mode, candleX(index), cy, value, stock.getPointAt(index), index);
        if (candleDrawDetailsListener != null) candleDrawDetailsListener.onDrawCandleDetails(this, details);
        return true;
    }

    public void dismissDetails() {
        details = null;
        if (candleDrawDetailsListener != null) candleDrawDetailsListener.onDrawCandleDetails(this, null);
    }

    private StockSeries stockSeries() {
        for (SeriesBase<?> s : series) {
            if (s instanceof StockSeries) return (StockSeries) s;
        }
        return null;
    }

    private float candleX(int index) {
        return plot.left + (index - first + 0.5f) * plot.width() / length;
    }

    /** Min and max (5% margin) of the visible points of the series on side; false when there are none. */
    private boolean fitRange(Axis.Side side, double[] range) {
        range[0] = Double.POSITIVE_INFINITY;
        range[1] = Double.NEGATIVE_INFINITY;
        for (SeriesBase<?> s : series) {
            if (s.getYAxisSide() == side) s.extendRange(first, length, range);
        }
        if (range[0] > range[1]) return false;
        double margin = range[1] > range[0] ? (range[1] - range[0]) * 0.05 : Math.max(1e-6, Math.abs(range[0]) * 0.01);
        range[0] -= margin;
        range[1] += margin;
        return true;
    }

    private void drawValueLabels(Canvas canvas, Paint paint, Axis axis, double[] range) {
        if (!axis.isVisible()) return;
        float size = axis.getAppearance().getFont().getSize();
        paint.setTextSize(size);
        paint.setColor(TEXT_COLOR);
        int n = Math.max(1, axis.getLinesCount());
        for (int k = 0; k < n; k++) {
            float y = plot.bottom - (k + 0.5f) * plot.height() / n;
            String text = axis.label(range[0] + (plot.bottom - y) / plot.height() * (range[1] - range[0]));
            if (text == null) continue;
            float x = axis.getSide() == Axis.Side.LEFT ? plot.left - 4 - paint.measureText(text) : plot.right + 4;
            canvas.drawText(text, x, y + size / 3, paint);
        }
    }

    private void drawTimeLabels(Canvas canvas, Paint paint) {
        if (!bottomAxis.isVisible() || stockSeries() == null || stockSeries().getPointCount() == 0) return;
        float size = bottomAxis.getAppearance().getFont().getSize();
        int n = Math.max(1, bottomAxis.getLinesCount());
        int last = Math.min(first + length, getPointCount()) - 1;
        for (int k = 0; k < n; k++) {
            int index = Math.min(last, first + (int) ((k + 0.5f) * length / n));
            String text = bottomAxis.label(index);
            if (text == null || text.isEmpty()) continue;
            paint.setTextSize(size);
            paint.setColor(TEXT_COLOR);
            canvas.drawText(text, candleX(index) - paint.measureText(text) / 2, plot.bottom + size + 2, paint);
        }
    }

    private void drawDetails(Canvas canvas, Paint paint) {
        StockSeries stock = stockSeries();
        if (details == null || stock == null || details.index >= stock.getPointCount()
                || details.index < first || details.index >= first + length) return;
        float x = candleX(details.index);
        paint.setColor(TEXT_COLOR);
        paint.setStrokeWidth(1f);
        canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        if (details.mode != CandleDetailsMode.AIM) return;
        canvas.drawLine(plot.left, details.y, plot.right, details.y, paint);
        StockPoint point = stock.getPointAt(details.index);
        if (priceLabelProvider != null) {
            drawBox(canvas, paint, priceLabelProvider.getLabel(point, details.value), plot.right + rightAxis.getSpace() / 2,
                    details.y, rightAxis.getAppearance().getFont().getSize(), priceLabelProvider.defineAppearance());
        }
        if (candleInfoLabelProvider != null) {
            drawBox(canvas, paint, candleInfoLabelProvider.getLabel(point, details.value), x,
                    plot.bottom + bottomAxis.getSpace() / 2, bottomAxis.getAppearance().getFont().getSize(),
                    candleInfoLabelProvider.defineAppearance());
        }
    }

    private void drawBox(Canvas canvas, Paint paint, String text, float cx, float cy, float textSize, Appearance a) {
        int outline = a.getOutlineColor();
        drawBox(canvas, paint, text, cx, cy, textSize, a.getPrimaryFillColor(), outline, a.getOutlineWidth(),
                (outline >>> 24) != 0 ? outline : TEXT_COLOR);
    }

    /** A text box centred at (cx, cy), kept inside the area. */
    private void drawBox(Canvas canvas, Paint paint, String text, float cx, float cy, float textSize,
                         int fill, int outline, float outlineWidth, int textColor) {
        if (text == null) return;
        paint.setTextSize(textSize);
        float w = paint.measureText(text) + 8;
        float h = textSize + 8;
        float left = Math.max(bounds.left, Math.min(cx - w / 2, bounds.right - w));
        float top = Math.max(bounds.top, Math.min(cy - h / 2, bounds.bottom - h));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawRect(left, top, left + w, top + h, paint);
        if (outlineWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            paint.setColor(outline);
            canvas.drawRect(left, top, left + w, top + h, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(textColor);
        canvas.drawText(text, left + 4, top + 4 + textSize * 0.8f, paint);
    }
}
