/*
 * Lists the candle sizes a chart can use, each with its length in minutes and a label resource.
 * getStreamerString builds a subscription-key suffix from the minutes, and getByStreamerString
 * turns such a suffix back into a period.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Candle size. The period value is in minutes; the streamer string (":" + minutes) ends a candle
 * subscription key.
 */
public enum ChartPeriod {
    FIVE_MINUTES(5, R.string.chartPeriodFiveMinutes),
    FIFTEEN_MINUTES(15, R.string.chartPeriodFifteenMinutes),
    ONE_HOUR(60, R.string.chartPeriodOneHour),
    /**
     * 1440 minutes is one day, and 10080 (7 × 1440) is one week.
     */
    ONE_DAY(1440, R.string.chartPeriodOneDay),
    ONE_WEEK(10080, R.string.chartPeriodOneWeek);

    private final int periodValue;
    private final int nameResId;

    ChartPeriod(int periodValue, int nameResId) {
        this.periodValue = periodValue;
        this.nameResId = nameResId;
    }

    public int getPeriodValue() {
        return periodValue;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getStreamerString() {
        return ":" + periodValue;
    }

    /**
     * Compares the argument with each constant's suffix, so ":60" gives ONE_HOUR; any unmatched
     * string, and null, gives null.
     */
    public static ChartPeriod getByStreamerString(String streamerString) {
        for (ChartPeriod period : values()) {
            if (period.getStreamerString().equals(streamerString)) {
                return period;
            }
        }
        return null;
    }
}
