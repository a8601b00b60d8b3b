/*
 * Builds a chart request body from a security's id and symbol and from a period and interval,
 * given as integers or taken from the enums.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.Security;

/**
 * The chart history of a security for a period and an interval code.
 */
public class ChartDataRequest extends RequestData {

    private String Ticket;
    private Long SecurityId;
    private String SecurityKey;
    private Integer Period;
    private Integer Interval;

    public ChartDataRequest(String ticket, Security security, Integer period, Integer interval) {
        Ticket = ticket;
        // security must not be null; both its id and its symbol are read here.
        SecurityId = security.getId();
        SecurityKey = security.getSymbol();
        Period = period;
        Interval = interval;
    }

    public ChartDataRequest(String ticket, Security security, ChartPeriod period, ChartInterval interval) {
        // Delegates with the period's value and the interval's code, so period and interval must
        // not be null.
        this(ticket, security, period.getPeriodValue(), interval.getCode());
    }

    public Long getSecurityId() {
        return SecurityId;
    }

    public String getSecurityKey() {
        return SecurityKey;
    }

    public Integer getPeriod() {
        return Period;
    }

    public Integer getInterval() {
        return Interval;
    }
}
