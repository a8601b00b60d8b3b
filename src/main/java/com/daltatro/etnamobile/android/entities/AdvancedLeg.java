package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.Side;

/**
 * A leg of the option ticket. Two legs are the same when they trade the same security on the same side.
 * A leg made from the ticket's underlying without a quantity is its stock leg; one made with a quantity is an
 * option leg on that underlying whose option is still to be chosen (setSecurity). ParentOrderId is the multi-leg
 * order a modified leg belongs to.
 */
public class AdvancedLeg extends Leg {
    private Double Strike;
    private Long ParentOrderId;
    /**
     * Only the underlying constructor sets this. It marks an option leg whose option has not been
     * picked yet.
     */
    private boolean optionLeg;
    /**
     * Transient, so a deserialised leg has no quote, and its quote price is 0 until setQuote is
     * called.
     */
    private transient Quote quote;

    public AdvancedLeg(Security parentSecurity, Integer quantity) {
        // A leg built from the underlying always starts on the buy side. A null quantity makes it
        // the stock leg.
        super(Side.Buy, quantity, parentSecurity);
        optionLeg = quantity != null;
    }

    public AdvancedLeg(Side side, Integer quantity, Security security) {
        super(side, quantity, security);
        // This goes through the override, so Strike is filled in for an option security.
        setSecurity(security);
    }

    @Override
    public void setSecurity(Security security) {
        super.setSecurity(security);
        // An option security must be a WatchListSecurity here. A non-option security gets a null
        // Strike.
        Strike = super.isOption() ? ((WatchListSecurity) security).getStrikePrice() : null;
    }

    public Double getStrike() {
        return Strike;
    }

    public Long getParentOrderId() {
        return ParentOrderId;
    }

    public void setParentOrderId(Long parentOrderId) {
        ParentOrderId = parentOrderId;
    }

    public Quote getQuote() {
        return quote;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    /** An option leg whose option is not chosen yet counts as an option. */
    @Override
    public boolean isOption() {
        return optionLeg || super.isOption();
    }

    /** The leg's price from its quote: the ask for a buying side, the bid for a selling side; 0 without one. */
    public double getQuotePrice() {
        Double price = null;
        if (quote != null) {
            price = Side.POSITIVE_SIDES.contains(getSide()) ? quote.getAsk() : quote.getBid();
        }
        return price != null ? price : 0d;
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
        // Only the security is hashed. Equal legs share it, so this agrees with equals.
        return getSecurity() != null ? getSecurity().hashCode() : 0;
    }
}
