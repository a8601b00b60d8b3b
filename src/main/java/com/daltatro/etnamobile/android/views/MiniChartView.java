package com.daltatro.etnamobile.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ChartInfo;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's mini chart of a watch list row: a line through the candles' closes, green when the day
 * rose, red when it fell.
 */
public class MiniChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ChartData> points = new ArrayList<>();

    public MiniChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the row's chart. The first look asks the server for it; once its history is drawn the chart
     * counts as valid, so the periodic refresh asks for it again.
     */
    public void show(WatchListSecurity security) {
        ChartInfo info = DataManager.getInstance().getWatchlistChart(security);
        // A copy, so later changes to the chart info's list do not change what is drawn until show
        // is called again.
        points = info != null ? new ArrayList<>(info.getDataList()) : new ArrayList<ChartData>();
        // An empty chart leaves the flag as it was.
        if (!points.isEmpty()) {
            security.setChartValid(true);
        }
        invalidate();
    }

    public int getPointCount() {
        return points.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A line needs two points, and this also keeps size - 1 below from being zero.
        if (points.size() < 2) {
            return;
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (ChartData p : points) {
            min = Math.min(min, p.getClose());
            max = Math.max(max, p.getClose());
        }
        // The 1e-9 floor keeps a flat day, with all closes equal, from dividing by zero; such a
        // day draws along the bottom edge.
        float w = getWidth(), h = getHeight(), range = (float) Math.max(max - min, 1e-9);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Screen y grows downward, so the highest close lands at 0 and the lowest at h. For
            // example, closes from 10 to 20 in a 100 px view put 15 at y = 50.
            float x = w * i / (points.size() - 1), y = h - (float) (points.get(i).getClose() - min) / range * h;
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        // A day that closes where it opened counts as rising.
        boolean rose = points.get(points.size() - 1).getClose() >= points.get(0).getClose();
        paint.setColor(ContextCompat.getColor(getContext(), rose ? R.color.riseColor : R.color.fallColor));
        canvas.drawPath(path, paint);
    }
}
