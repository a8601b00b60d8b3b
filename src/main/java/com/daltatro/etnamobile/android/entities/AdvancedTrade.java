/*
 * Copies a Trade's order parameters into a flat request object and turns each of its legs into a
 * TradeLeg holding only the leg id, security id, symbol, side and quantity. The constructor takes
 * everything from the Trade except BuyBack, which stays false until setBuyBack is called. setLegs
 * can later replace the legs with another list.
 */
package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The order as it goes to the server in TradeData: a Trade's parameters with its legs reduced to
 * security id, side and quantity. Id is the order replaced (MODIFY), null for a new order.
 */
public class AdvancedTrade implements Serializable {
    private Long Id;
    private OrderType Type;
    private Double Price;
    private Double StopPrice;
    private OrderTrailingType TrailingStopAmountType;
    private Double TrailingStopAmount;
    private OrderTrailingType TrailingLimitAmountType;
    private Double TrailingLimitAmount;
    private TimeInForce TimeInForce;
    private ExtendedHours ExtendedHours;
    private String Exchange;
    private boolean AllOrNone;
    private String Comment;
    private boolean BuyBack;
    /**
     * Starts empty, so the object never holds a null leg list; setLegs always builds a new list
     * rather than adding to this one.
     */
    private List<TradeLeg> Legs = new ArrayList<>();

    public AdvancedTrade(Trade trade) {
        Id = trade.getId();
        Type = trade.getOrderType();
        Price = trade.getPrice();
        StopPrice = trade.getStopPrice();
        TrailingStopAmountType = trade.getTrailingStopAmountType();
        TrailingStopAmount = trade.getTrailingStopAmount();
        TrailingLimitAmountType = trade.getTrailingLimitAmountType();
        TrailingLimitAmount = trade.getTrailingLimitAmount();
        TimeInForce = trade.getTimeInForce();
        ExtendedHours = trade.getExtendedHours();
        Exchange = trade.getExchange();
        AllOrNone = trade.isAllOrNone();
        Comment = trade.getComment();
        setLegs(trade.getLegs());
    }

    /**
     * Replaces rather than appends, so the previous legs are dropped. The list must not be null,
     * and each leg's values are copied at call time, so later changes to a Leg do not reach the
     * request.
     */
    public void setLegs(List<? extends Leg> legs) {
        Legs = new ArrayList<>();
        for (Leg leg : legs) {
            Legs.add(new TradeLeg(leg));
        }
    }

    public List<TradeLeg> getLegs() {
        return Legs;
    }

    public OrderType getType() {
        return Type;
    }

    public Double getPrice() {
        return Price;
    }

    public Double getStopPrice() {
        return StopPrice;
    }

    public TimeInForce getTimeInForce() {
        return TimeInForce;
    }

    public void setBuyBack(boolean buyBack) {
        BuyBack = buyBack;
    }

    /** One leg on the wire; Id is the leg's existing order id when modifying. */
    public static class TradeLeg implements Serializable {
        private Long Id;
        private Long SecurityId;
        private String Symbol;
        private Side Side;
        private Double Quantity;

        /**
         * A leg without a security sends a null SecurityId and Symbol; the symbol is the
         * security's display form.
         */
        TradeLeg(Leg leg) {
            Id = leg.getId();
            SecurityId = leg.getSecurity() != null ? leg.getSecurity().getId() : null;
            Symbol = leg.getSecurity() != null ? leg.getSecurity().getSymbolDisplay() : null;
            Side = leg.getSide();
            Quantity = leg.getQuantity();
        }

        public String getSymbol() {
            return Symbol;
        }

        public Side getSide() {
            return Side;
        }

        public Double getQuantity() {
            return Quantity;
        }
    }
}
