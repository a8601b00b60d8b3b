package com.daltatro.etnamobile.android.entities;

/**
 * An option leg of the ticket. Two legs are the same when they trade the same security on the same side.
 */
public class AdvancedLeg extends Leg {
    private Double Strike;
    private Quote quote;

    public Double getStrike() {
        return Strike;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdvancedLeg)) return false;
        AdvancedLeg other = (AdvancedLeg) o;
        return getSide() == other.getSide()
                && (getSecurity() == null ? other.getSecurity() == null : getSecurity().equals(other.getSecurity()));
    }

    @Override
    public int hashCode() {
        return getSecurity() != null ? getSecurity().hashCode() : 0;
    }
}
