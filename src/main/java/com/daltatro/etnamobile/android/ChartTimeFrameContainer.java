/*
 * Holds the chart's candle period and shown interval as one mutable pair. update replaces both at
 * once, so every holder of the same instance, such as TraderApplication.userDefaults, sees the new
 * time frame.
 */
package com.daltatro.etnamobile.android;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;

import java.io.Serializable;

/** The chart's chosen time frame: candle period and shown interval. */
public class ChartTimeFrameContainer implements Serializable {

    private ChartPeriod chartPeriod;
    private ChartInterval chartInterval;

    public ChartTimeFrameContainer(ChartPeriod chartPeriod, ChartInterval chartInterval) {
        this.chartPeriod = chartPeriod;
        this.chartInterval = chartInterval;
    }

    public ChartPeriod getChartPeriod() {
        return chartPeriod;
    }

    public ChartInterval getChartInterval() {
        return chartInterval;
    }

    /**
     * Both values are set together, so a reader never sees a new period paired with an old
     * interval.
     */
    public void update(ChartPeriod chartPeriod, ChartInterval chartInterval) {
        this.chartPeriod = chartPeriod;
        this.chartInterval = chartInterval;
    }
}
