package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * The server's verification of an order (VERIFY_TRADE): whether it may be placed, what it would cost
 * and, when refused, why (Message).
 */
public class VerifyOrderInfo implements Serializable {
    /**
     * A primitive, so a reply without Result reads as false; EstimatedCost and Commission are
     * boxed and may be null.
     */
    private boolean Result;
    private String Message;
    private Double EstimatedCost;
    private Double Commission;

    public boolean isResult() {
        return Result;
    }

    public String getMessage() {
        return Message;
    }

    public Double getEstimatedCost() {
        return EstimatedCost;
    }

    public Double getCommission() {
        return Commission;
    }
}
