package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The WatchlistContent stream entity: Key is the watch list id, then the security ids added and removed.
 */
public class WatchListContentStreamedEntity implements Serializable {
    private String Key;
    private List<Long> AddedSymbols;
    private List<Long> RemovedSymbols;

    public String getKey() {
        return Key;
    }

    public List<Long> getAddedSymbols() {
        // A fresh empty list when the field is null; it is not stored, so additions to it are
        // lost.
        return AddedSymbols != null ? AddedSymbols : new ArrayList<Long>();
    }

    public List<Long> getRemovedSymbols() {
        return RemovedSymbols != null ? RemovedSymbols : new ArrayList<Long>();
    }

    @Override
    public String toString() {
        // Prints the raw fields, so absent lists show as null here even though the getters return
        // empty lists.
        return "WatchListContentStreamedEntity{Key=" + Key + ", AddedSymbols=" + AddedSymbols + ", RemovedSymbols=" + RemovedSymbols + "}";
    }
}
