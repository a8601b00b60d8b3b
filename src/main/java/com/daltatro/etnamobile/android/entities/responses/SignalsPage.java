package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.StrategySignal;

import java.io.Serializable;
import java.util.List;

/** GET_SIGNALS_PAGE result: one page of a strategy session's signals and the total count. */
public class SignalsPage implements Serializable {

    /**
     * Signals stays null and TotalCount stays 0 when the reply lacks them.
     */
    private List<StrategySignal> Signals;
    private int TotalCount;

    public List<StrategySignal> getSignals() {
        return Signals;
    }

    public int getTotalCount() {
        return TotalCount;
    }
}
