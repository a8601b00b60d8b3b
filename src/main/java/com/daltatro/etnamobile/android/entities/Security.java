package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.ApplicationConfigurator;

import java.io.Serializable;

/**
 * A tradable instrument. Identity is its Id alone; the other fields are whatever was loaded.
 */
public class Security implements Serializable {
    private Long Id;
    private String Symbol;
    private String Signature;
    /**
     * Read directly by Quote; -1 (Quote.UNKNOWN_PRECISION) means the server gave none.
     */
    int Precision = Quote.UNKNOWN_PRECISION;
    private String Description;
    /** Set on a search result that is in the current watch list already (not sent, not stored). */
    private transient boolean inWatchList;

    public Security() {
    }

    /**
     * A bare security as a streamed quote identifies it: its id (the quote Key) and signature.
     */
    public Security(Long id, String signature) {
        Id = id;
        Signature = signature;
    }

    public Long getId() {
        return Id;
    }

    public String getSymbol() {
        return Symbol;
    }

    public String getSignature() {
        return Signature;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /** True for a search result that can still be added to the current watch list. */
    public boolean isNew() {
        // The flag is stored inverted, so its default of false makes every security new.
        return !inWatchList;
    }

    public void setNew(boolean isNew) {
        inWatchList = !isNew;
    }

    /**
     * The symbol when known, otherwise the signature (a bare security built from a quote has no symbol).
     */
    public String getSymbolDisplay() {
        return Symbol != null ? Symbol : Signature;
    }

    /**
     * Quote, MarketDepth and Trade topics are keyed by the security id, which a streamed quote
     * carries as its Key, so the key built here matches the one the stream answers with.
     */
    public String getSubscriptionString(ApplicationConfigurator configurator) {
        // The configurator is not used. A null id gives the text "null".
        return String.valueOf(Id);
    }

    /**
     * Securities are the same when their ids are, whatever else was loaded into them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Security)) return false;
        Long otherId = ((Security) o).Id;
        // Two securities without ids count as equal.
        return Id != null ? Id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, consistent with equals.
        return Id != null ? Id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Security{" + Id + ", " + getSymbolDisplay() + "}";
    }
}
