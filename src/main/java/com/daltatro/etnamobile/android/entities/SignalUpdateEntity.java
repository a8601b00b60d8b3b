/*
 * Carries one streamed signal of a strategy session, with its ids as text; StrategySignal.update
 * copies the non-null security, price, date and status from it into a loaded signal.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * The ScannerAlert stream entity: one signal of a strategy session, ids as text.
 */
public class SignalUpdateEntity implements Serializable {
    private String Id;
    private String ScannerSessionId;
    private WatchListSecurity Security;
    private Double Price;
    private String Date;
    private String Status;

    public String getId() {
        return Id;
    }

    public String getScannerSessionId() {
        return ScannerSessionId;
    }

    /**
     * This getter and the three after it are package-private, so only classes in this package,
     * such as StrategySignal, read these values.
     */
    WatchListSecurity getSecurity() {
        return Security;
    }

    Double getPrice() {
        return Price;
    }

    String getDate() {
        return Date;
    }

    String getStatus() {
        return Status;
    }
}
