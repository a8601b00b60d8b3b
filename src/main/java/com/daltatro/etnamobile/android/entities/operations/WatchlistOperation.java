package com.daltatro.etnamobile.android.entities.operations;

/** Add (a Name), rename (WatchlistId and Name) or delete (WatchlistId) a watch list. */
public class WatchlistOperation extends RequestData {
    private String Ticket;
    private Long WatchlistId;
    private String Name;

    /**
     * Nulls are taken as they come; which fields are set picks add, rename or delete.
     */
    public WatchlistOperation(String ticket, Long watchlistId, String name) {
        Ticket = ticket;
        WatchlistId = watchlistId;
        Name = name;
    }
}
