/*
 * Wraps a strategy session together with the book of signals it has produced; the nested Session
 * holds the id, name, status, creation time and profit or loss. Every getter returns null while no
 * Session exists. update creates a Session from a stream frame's text id when needed, then
 * overwrites only the values that the frame carries.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;

import java.io.Serializable;
import java.util.Date;

/**
 * A strategy (market scanner session) of the user and the signals it has produced.
 */
public class StrategySession implements Serializable {
    private Session Session;
    private SignalsBook signalsBook = new SignalsBook();

    public StrategySession() {
    }

    /**
     * A session known only by its id; its name, status, dates and profit stay null until update
     * fills them.
     */
    public StrategySession(Long id) {
        Session = new Session();
        Session.Id = id;
    }

    public Session getSession() {
        return Session;
    }

    public SignalsBook getSignalsBook() {
        // The book is created on demand whenever the field is null, so callers always receive a
        // book to add to.
        if (signalsBook == null) {
            signalsBook = new SignalsBook();
        }
        return signalsBook;
    }

    public String getName() {
        return Session != null ? Session.Name : null;
    }

    public Date getCreateDate() {
        // CreateDate is in epoch milliseconds and becomes a new Date on each call.
        return Session != null && Session.CreateDate != null ? new Date(Session.CreateDate) : null;
    }

    public Double getProfitLoss() {
        return Session != null ? Session.ProfitLoss : null;
    }

    public StrategyStatusType getStrategyStatusType() {
        return Session != null ? Session.Status : null;
    }

    /**
     * Takes the name, status and profit or loss a MarketScannerSessions frame carries; absent values keep the old ones.
     */
    public void update(StrategyUpdateEntity update) {
        if (Session == null) {
            Session = new Session();
            // Long.valueOf throws NumberFormatException when the frame's id is not a decimal
            // number.
            Session.Id = Long.valueOf(update.getId());
        }
        if (update.getName() != null) {
            Session.Name = update.getName();
        }
        if (update.getStatus() != null) {
            Session.Status = update.getStatus();
        }
        if (update.getProfitLoss() != null) {
            Session.ProfitLoss = update.getProfitLoss();
        }
    }

    public static class Session implements Serializable {
        private Long Id;
        private String Name;
        private StrategyStatusType Status;
        /** Epoch ms. */
        private Long CreateDate;
        private Double ProfitLoss;

        public Long getId() {
            return Id;
        }
    }
}
