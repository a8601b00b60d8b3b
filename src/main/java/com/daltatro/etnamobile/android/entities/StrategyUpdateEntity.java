package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;

import java.io.Serializable;

/**
 * The MarketScannerSessions stream entity: a strategy session's id with its new name, status or profit and loss.
 */
public class StrategyUpdateEntity implements Serializable {
    /**
     * Id is text; StrategySession.update parses it to a Long only when that session has no Session
     * yet.
     */
    private String Id;
    private String Name;
    private StrategyStatusType Status;
    private Double ProfitLoss;

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public StrategyStatusType getStatus() {
        return Status;
    }

    public Double getProfitLoss() {
        return ProfitLoss;
    }
}
