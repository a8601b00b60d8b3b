package com.daltatro.etnamobile.android.entities.operations;

/**
 * Without a security: all exchange names. With one (the id may be null): the exchanges for that
 * symbol, flagged by BySymbol so the server can tell the two apart.
 */
public class ExchangesOperation extends RequestData {

    private String Ticket;
    private Long SecurityId;
    private Boolean BySymbol;

    /**
     * BySymbol stays null here, and isBySymbol reads null as false.
     */
    public ExchangesOperation(String ticket) {
        Ticket = ticket;
    }

    public ExchangesOperation(String ticket, Long securityId) {
        Ticket = ticket;
        SecurityId = securityId;
        BySymbol = true;
    }

    public boolean isBySymbol() {
        // Needed because the ticket-only constructor leaves BySymbol null.
        return BySymbol != null && BySymbol;
    }
}
