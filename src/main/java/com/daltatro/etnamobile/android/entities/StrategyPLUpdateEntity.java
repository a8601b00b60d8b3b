package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * The StrategyProfitLoss stream entity: the profit or loss of a strategy session.
 */
public class StrategyPLUpdateEntity implements Serializable {
    /**
     * ProfitLoss is boxed, so a frame without it reads as null.
     */
    private String Id;
    private Double ProfitLoss;

    public String getId() {
        return Id;
    }

    public Double getProfitLoss() {
        return ProfitLoss;
    }
}
