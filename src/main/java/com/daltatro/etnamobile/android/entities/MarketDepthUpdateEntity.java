/*
 * Carries one streamed book change: a command, a side, a price, a size and a market maker, plus a
 * Quote the caller attaches. Equality looks only at side, price and market maker, so a collection
 * can find the stored level that an incoming Replace targets even when its size differs.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One level of the book. A Replace replaces the level with the same side, price and market maker.
 */
public class MarketDepthUpdateEntity implements Serializable {
    public enum SideType {
        Bid, Ask
    }

    public enum CommandType {
        BeginRecovery, Replace, Add
    }

    private CommandType Command;
    private SideType Side;
    private Double Price;
    private Double Size;
    private String MarketMaker;
    private Quote quote;

    public CommandType getCommand() {
        return Command;
    }

    public SideType getSide() {
        return Side;
    }

    public Double getPrice() {
        return Price;
    }

    public Double getSize() {
        return Size;
    }

    public String getMarketMaker() {
        return MarketMaker;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MarketDepthUpdateEntity)) return false;
        MarketDepthUpdateEntity other = (MarketDepthUpdateEntity) o;
        // Size, Command and the attached quote are ignored here, so an update that carries a new
        // size still equals the stored level.
        return Side == other.Side && same(Price, other.Price) && same(MarketMaker, other.MarketMaker);
    }

    @Override
    public int hashCode() {
        // MarketMaker is left out of the hash, so levels with the same side and price but
        // different makers share a bucket yet stay unequal. Equal objects still hash alike.
        return (Price != null ? Price.hashCode() : 0) * 31 + (Side != null ? Side.hashCode() : 0);
    }

    private static boolean same(Object a, Object b) {
        // A null-safe comparison: two nulls count as the same, while a null and a value do not.
        return a == null ? b == null : a.equals(b);
    }
}
