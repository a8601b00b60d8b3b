package com.daltatro.etnamobile.android.utils;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;

/**
 * The chart values come from the enums, so they follow any change there.
 */
public class Constant {
    /** Delay and period, in ms, of the streamers' reconnect checks. */
    public static final long CHECK_STATE_INTERVAL = 5000;

    /** Watch-list charts: candle period of most securities, and of futures and FX. */
    public static final int WL_CHART_PERIOD = ChartPeriod.FIVE_MINUTES.getPeriodValue();
    public static final int WL_CHART_PERIOD_FX_FUTURE = ChartPeriod.FIFTEEN_MINUTES.getPeriodValue();
    /** Watch-list charts: the interval code, and the code meaning "the request's own from..to range". */
    public static final int WL_CHART_INTERVAL = ChartInterval.OneDay.getCode();
    public static final int WL_CHART_INTERVAL_CUSTOM = 0;

    /**
     * Not final and false until set at run time.
     */
    public static boolean IS_TABLET = false;

    /** The shortest span, in points, the chart may be zoomed in to. */
    public static final double MIN_LENGTH_VIEW_VALUE_OF_CHART = 10;
}
