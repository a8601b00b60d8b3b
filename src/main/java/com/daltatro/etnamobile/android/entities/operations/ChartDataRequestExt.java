package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Security;

/**
 * A chart request limited to the time range Start..End (ms since the epoch).
 */
public class ChartDataRequestExt extends ChartDataRequest {

    private Long Start;
    private Long End;

    public ChartDataRequestExt(String ticket, Security security, Integer period, Integer interval, Long start, Long end) {
        super(ticket, security, period, interval);
        // Values are in milliseconds, not seconds; for example, one day is End - Start = 86400000.
        Start = start;
        End = end;
    }
}
