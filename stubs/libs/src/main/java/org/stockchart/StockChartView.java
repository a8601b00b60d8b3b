/*
 * Stand-in for the chart view of the StockChartView chart library, which no registry serves.
 * A plain View: areas stacked top to bottom, all showing the same window of points on the time axis.
 * Touch: a tap shows the OHLCV details of the candle, a long press shows the AIM crosshair (dragging moves it),
 * a drag pans and a pinch zooms the time axis when the global range allows it.
 */
package org.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.stockchart.core.Area;
import org.stockchart.core.Axis;
import org.stockchart.core.AxisRange;

import java.util.ArrayList;
import java.util.List;

public class StockChartView extends View {
    private final List<Area> areas = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF areaRect = new RectF();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private AxisRange range = new AxisRange();
    // Window of the time axis in points; length NaN = the whole series (newest points when the range caps it).
    private double start;
    private double length = Double.NaN;
    private int drawnFirst;
    private int drawnLength;
    private Area aiming;

    public StockChartView(Context context) {
        this(context, null);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                showDetails(e, Area.CandleDetailsMode.OHLCV);
                return true;
            }

            @Override public void onLongPress(MotionEvent e) {
                aiming = showDetails(e, Area.CandleDetailsMode.AIM);
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!range.isMovable() || drawnLength <= 0 || getWidth() <= 0) return false;
                fixWindow();
                start += dx * drawnLength / getWidth();
                invalidate();
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                if (!range.isZoomable() || drawnLength <= 0) return false;
                fixWindow();
                double old = length;
                length = length / detector.getScaleFactor();
                start += (old - length) / 2;
                invalidate();
                return true;
            }
        });
    }

    /** The range of the time axis (the value axes always fit the points shown). */
    public void enableGlobalAxisRange(Axis.Side side, AxisRange range) {
        this.range = range;
    }

    public Area addArea() {
        Area area = new Area();
        areas.add(area);
        return area;
    }

    public List<Area> getAreas() {
        return areas;
    }

    /** Shifts a panned or zoomed window by h points (v is ignored: the value axes fit the points). */
    public void move(float h, float v) {
        if (!Double.isNaN(length)) start += h;
    }

    public void resetView() {
        start = 0;
        length = Double.NaN;
        invalidate();
    }

    public void dismissDetails() {
        aiming = null;
        for (Area area : areas) area.dismissDetails();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (areas.isEmpty()) return;
        int count = 0;
        for (Area area : areas) count = Math.max(count, area.getPointCount());
        double max = Double.isNaN(range.getMaxViewLength()) ? count : Math.min(count, range.getMaxViewLength());
        double min = Math.min(max, Double.isNaN(range.getMinViewLength()) ? 1 : range.getMinViewLength());
        if (!Double.isNaN(length) && count > 0) {
            length = Math.max(min, Math.min(max, length));
            start = Math.max(0, Math.min(start, count - length));
        }
        drawnLength = (int) Math.round(Double.isNaN(length) ? max : length);
        drawnFirst = Double.isNaN(length) ? count - drawnLength : (int) Math.round(start);
        float height = (float) getHeight() / areas.size();
        for (int i = 0; i < areas.size(); i++) {
            areaRect.set(0, i * height, getWidth(), (i + 1) * height);
            areas.get(i).draw(canvas, paint, areaRect, drawnFirst, drawnLength);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) aiming = null;
        if (aiming != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            aiming.showDetails(event.getX(), event.getY(), Area.CandleDetailsMode.AIM);
            invalidate();
            return true;
        }
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    private void fixWindow() {
        if (Double.isNaN(length)) {
            length = drawnLength;
            start = drawnFirst;
        }
    }

    private Area showDetails(MotionEvent e, Area.CandleDetailsMode mode) {
        for (Area area : areas) {
            if (area.contains(e.getY()) && area.showDetails(e.getX(), e.getY(), mode)) {
                invalidate();
                return area;
            }
        }
        return null;
    }
}
