package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;

import java.io.Serializable;

/**
 * A strategy (market scanner session) of the user and the signals it has produced.
 */
public class StrategySession implements Serializable {
    private Session Session;
    private SignalsBook signalsBook = new SignalsBook();

    public StrategySession() {
    }

    public StrategySession(Long id) {
        Session = new Session();
        Session.Id = id;
    }

    public Session getSession() {
        return Session;
    }

    public SignalsBook getSignalsBook() {
        if (signalsBook == null) {
            signalsBook = new SignalsBook();
        }
        return signalsBook;
    }

    public StrategyStatusType getStrategyStatusType() {
        return Session != null ? Session.Status : null;
    }

    /**
     * Takes the name and status a MarketScannerSessions frame carries; absent values keep the old ones.
     */
    public void update(StrategyUpdateEntity update) {
        if (Session == null) {
            Session = new Session();
            Session.Id = Long.valueOf(update.getId());
        }
        if (update.getName() != null) {
            Session.Name = update.getName();
        }
        if (update.getStatus() != null) {
            Session.Status = update.getStatus();
        }
    }

    public static class Session implements Serializable {
        private Long Id;
        private String Name;
        private StrategyStatusType Status;

        public Long getId() {
            return Id;
        }
    }
}
