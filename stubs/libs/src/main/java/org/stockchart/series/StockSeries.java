/*
 * Stand-in for the candle series of the StockChartView chart library, which no registry serves.
 * Draws its candles plainly as candlesticks, OHLC bars or a close line (StockViewType).
 */
package org.stockchart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.stockchart.core.StockViewType;
import org.stockchart.points.StockPoint;

public class StockSeries extends SeriesBase<StockPoint> {
    private static final int RISE_COLOR = 0xFF2E9E44;
    private static final int FALL_COLOR = 0xFFD33A2C;
    private static final int LINE_COLOR = 0xFF2F6FD0;

    private StockViewType viewType = StockViewType.CANDLESTICK;

    public StockPoint addPoint(double open, double high, double low, double close, long date) {
        StockPoint point = new StockPoint(open, high, low, close, date);
        getPoints().add(point);
        return point;
    }

    public void setViewType(StockViewType viewType) {
        this.viewType = viewType;
    }

    public StockViewType getViewType() {
        return viewType;
    }

    @Override
    public void extendRange(int from, int length, double[] range) {
        for (int i = from; i < end(from, length); i++) {
            range[0] = Math.min(range[0], getPointAt(i).getLow());
            range[1] = Math.max(range[1], getPointAt(i).getHigh());
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, RectF plot, int from, int length, double min, double max) {
        float step = plot.width() / length;
        float half = Math.max(1f, step * 0.3f);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(Math.max(1f, Math.min(3f, step / 8)));
        float lastX = 0;
        float lastY = 0;
        for (int i = from; i < end(from, length); i++) {
            StockPoint p = getPointAt(i);
            float x = plot.left + (i - from + 0.5f) * step;
            float open = valueToY(plot, p.getOpen(), min, max);
            float close = valueToY(plot, p.getClose(), min, max);
            if (viewType == StockViewType.LINE) {
                paint.setColor(LINE_COLOR);
                if (i > from) canvas.drawLine(lastX, lastY, x, close, paint);
                lastX = x;
                lastY = close;
                continue;
            }
            paint.setColor(p.getClose() >= p.getOpen() ? RISE_COLOR : FALL_COLOR);
            canvas.drawLine(x, valueToY(plot, p.getHigh(), min, max), x, valueToY(plot, p.getLow(), min, max), paint);
            if (viewType == StockViewType.CANDLESTICK) {
                float top = Math.min(open, close);
                canvas.drawRect(x - half, top, x + half, Math.max(Math.max(open, close), top + 1), paint);
            } else {
                canvas.drawLine(x - half, open, x, open, paint);
                canvas.drawLine(x, close, x + half, close, paint);
            }
        }
    }
}
