/*
 * Keeps an ordered list of candles in place; the list can be replaced wholesale or extended one
 * candle at a time.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The candles of one security, period and interval.
 */
public class ChartInfo implements Serializable {
    private final List<ChartData> dataList;

    public ChartInfo(List<ChartData> dataList) {
        // Stores the given list itself, so the caller's list changes with updateAllPoints and
        // addNewPoint; a null list becomes a new empty one.
        this.dataList = dataList != null ? dataList : new ArrayList<ChartData>();
    }

    public List<ChartData> getDataList() {
        return dataList;
    }

    public void updateAllPoints(List<ChartData> points) {
        dataList.clear();
        if (points != null) {
            dataList.addAll(points);
        }
    }

    public void addNewPoint(ChartData point) {
        dataList.add(point);
    }
}
