package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** The span a chart shows; the code is its length in days. */
public enum ChartInterval {
    OneDay(1, R.string.chartIntervalOneDay),
    ThreeDays(3, R.string.chartIntervalThreeDays),
    OneWeek(7, R.string.chartIntervalOneWeek),
    OneMonth(30, R.string.chartIntervalOneMonth),
    ThreeMonths(90, R.string.chartIntervalThreeMonths),
    OneYear(365, R.string.chartIntervalOneYear);

    private final int code;
    private final int nameResId;

    ChartInterval(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    public int getCode() {
        return code;
    }

    public int getNameResId() {
        return nameResId;
    }

    /** Whether the span covers more than one day, so axis labels need the date. */
    public boolean crossesDate() {
        // Only OneDay stays within one day; every longer span needs dates on the axis.
        return code > 1;
    }

    public boolean crossesMonth() {
        // True from OneMonth (30 days) upward.
        return code >= 30;
    }

    public boolean crossesYear() {
        // True only for OneYear (365 days).
        return code >= 365;
    }
}
