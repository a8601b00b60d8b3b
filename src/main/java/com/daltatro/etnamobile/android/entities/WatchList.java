package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A watch list and its securities. symbolsToAdd holds the ids streamed into the list whose
 * securities are still being requested.
 */
public class WatchList implements Serializable {
    private long Id;
    private String Name;
    private boolean IsSystem;
    private List<WatchListSecurity> Securities = new ArrayList<>();
    private Collection<Long> symbolsToAdd = new HashSet<>();

    public WatchList() {
    }

    /**
     * A copy with its own security list. The pending ids are shared, so a reply for them still
     * matches whichever copy ends up stored.
     */
    public WatchList(WatchList other) {
        Id = other.Id;
        Name = other.Name;
        IsSystem = other.IsSystem;
        Securities = new ArrayList<>(other.getSecurityList());
        // Using the getter creates a missing set first, so both copies share one real set rather
        // than each holding null.
        symbolsToAdd = other.getSymbolsToAdd();
    }

    /**
     * A list announced on the Watchlist stream, still without securities.
     */
    public WatchList(WatchListStreamedEntity entity) {
        // Throws NumberFormatException when the streamed id is null or not numeric.
        Id = Long.parseLong(entity.getId());
        Name = entity.getName();
    }

    public long getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    /** A list the server keeps (e.g. a default list): the user cannot change its symbols. */
    public boolean isSystem() {
        return IsSystem;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<WatchListSecurity> getSecurityList() {
        if (Securities == null) {
            Securities = new ArrayList<>();
        }
        return Securities;
    }

    public Collection<Long> getSymbolsToAdd() {
        if (symbolsToAdd == null) {
            symbolsToAdd = new HashSet<>();
        }
        return symbolsToAdd;
    }

    @Override
    public String toString() {
        // Uses the getter so a null list prints as 0 securities instead of throwing.
        return "WatchList{" + Id + ", " + Name + ", " + getSecurityList().size() + " securities}";
    }
}
