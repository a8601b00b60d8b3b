package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * A signal of a strategy: a security at a price; its profit follows the quote.
 */
public class StrategySignal implements Serializable {
    private Long Id;
    private WatchListSecurity Security;
    private Double Price;
    private String Date;
    private String Status;
    private Double profitLoss;

    /**
     * Id is never changed by update; only the fields a frame carries are replaced.
     */
    public StrategySignal(long id) {
        Id = id;
    }

    public Long getId() {
        return Id;
    }

    /**
     * The field holds a WatchListSecurity, returned here as a Security.
     */
    public Security getSecurity() {
        return Security;
    }

    public Double getPrice() {
        return Price;
    }

    public String getDate() {
        return Date;
    }

    public String getStatus() {
        return Status;
    }

    public Double getProfitLoss() {
        return profitLoss;
    }

    /**
     * Takes what the streamed signal carries; absent values keep the old ones.
     */
    public void update(SignalUpdateEntity update) {
        if (update.getSecurity() != null) {
            Security = update.getSecurity();
        }
        if (update.getPrice() != null) {
            Price = update.getPrice();
        }
        if (update.getDate() != null) {
            Date = update.getDate();
        }
        if (update.getStatus() != null) {
            Status = update.getStatus();
        }
    }

    /**
     * The move of the last price since the signal, e.g. signal at 10 and last 10.5 give 0.5.
     */
    public void calculate(Quote quote) {
        // Without a quote, a last price or a signal price, the previous profitLoss is kept.
        if (quote != null && quote.getLast() != null && Price != null) {
            profitLoss = quote.getLast() - Price;
        }
    }
}
