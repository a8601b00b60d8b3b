package com.daltatro.etnamobile.android.entities.operations;

/** Add a security to, or remove it from, a watch list. */
public class WatchlistSymbolOperation extends RequestData {
    private String Ticket;
    private Long WatchlistId;
    private Long SecurityId;

    /**
     * Both ids are boxed and taken unchecked, so either may be null here.
     */
    public WatchlistSymbolOperation(String ticket, Long watchlistId, Long securityId) {
        Ticket = ticket;
        WatchlistId = watchlistId;
        SecurityId = securityId;
    }
}
