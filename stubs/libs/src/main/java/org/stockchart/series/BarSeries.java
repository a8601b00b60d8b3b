/*
 * Stand-in for the bar series of the StockChartView chart library, which no registry serves.
 * Plain translucent bars (the chart's volume), kept to the lower third of the plot.
 */
package org.stockchart.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.stockchart.points.BarPoint;

public class BarSeries extends SeriesBase<BarPoint> {

    public BarPoint addPoint(double first, double second) {
        BarPoint point = new BarPoint(first, second);
        getPoints().add(point);
        return point;
    }

    @Override
    public void extendRange(int from, int length, double[] range) {
        for (int i = from; i < end(from, length); i++) {
            double[] maxMin = getPointAt(i).getMaxMin();
            range[0] = Math.min(range[0], maxMin[1]);
            range[1] = Math.max(range[1], maxMin[0] * 3);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, RectF plot, int from, int length, double min, double max) {
        float step = plot.width() / length;
        float half = Math.max(0.5f, step * 0.3f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x40808080);
        for (int i = from; i < end(from, length); i++) {
            double[] maxMin = getPointAt(i).getMaxMin();
            float x = plot.left + (i - from + 0.5f) * step;
            canvas.drawRect(x - half, valueToY(plot, maxMin[0], min, max), x + half, valueToY(plot, maxMin[1], min, max), paint);
        }
    }
}
