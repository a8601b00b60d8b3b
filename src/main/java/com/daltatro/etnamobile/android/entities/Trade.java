/*
 * Holds an order while it is built or edited: its legs, the parent security they belong to, and
 * the order's price, stop, trailing, duration and routing settings. A trade can start empty, from
 * one leg, from a position to be closed, or from an existing order. addLeg sets the parent
 * security from the first leg when none is set yet. The order type starts as Market, and the
 * remaining accessors read and write one field each.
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
 * A trade as a ticket edits it: its legs, the security they hang on (ParentSecurity) and the order
 * parameters. Id is set only for a trade that closes a position (the position's id).
 */
public class Trade implements Serializable {
    private Long Id;
    private Security ParentSecurity;
    /**
     * Starts empty and is never null here; the order constructor appends to it directly instead of
     * using addLeg, because ParentSecurity is already set by then.
     */
    private List<Leg> Legs = new ArrayList<>();
    /**
     * The enum is fully qualified because, inside this initializer, the field named OrderType
     * hides the type of the same name.
     */
    private OrderType OrderType = com.daltatro.etnamobile.android.entities.enums.OrderType.Market;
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

    public Trade() {
    }

    public Trade(Leg leg) {
        addLeg(leg);
        ParentSecurity = leg.getSecurity();
    }

    /** The trade that closes a position: sell a long one, buy back a short one, the position's quantity. */
    public Trade(Position position) {
        Id = position.getId();
        ParentSecurity = position.getSecurity();
        // A null quantity counts as zero and so takes the Sell side. The quantity keeps its sign:
        // a quantity of 100 gives a Sell leg of 100, and -50 gives a Buy leg of -50.
        double quantity = position.getQuantity() != null ? position.getQuantity() : 0;
        Leg leg = new Leg(quantity >= 0 ? Side.Sell : Side.Buy, null, position.getSecurity());
        leg.setQuantity(quantity);
        addLeg(leg);
    }

    /** The trade of an existing order, its legs keeping their order ids (a multi-leg order's legs also their parent's). */
    public Trade(Order order) {
        ParentSecurity = order.getSecurity();
        // An order without sub-orders becomes one leg with no parent id. A multi-leg order adds
        // one leg per sub-order, and each of those legs carries the parent order's id.
        if (order.getLegs().isEmpty()) {
            Legs.add(legOf(order, null));
        } else {
            for (Order legOrder : order.getLegs()) {
                Legs.add(legOf(legOrder, order.getId()));
            }
        }
        // The order's own type replaces the Market default only when that type is not null.
        OrderType = order.getType() != null ? order.getType() : OrderType;
        Price = order.getPrice();
        StopPrice = order.getStopPrice();
        TrailingStopAmountType = order.getTrailingStopAmountType();
        TrailingStopAmount = order.getTrailingStopAmount();
        TrailingLimitAmountType = order.getTrailingLimitAmountType();
        TrailingLimitAmount = order.getTrailingLimitAmount();
        TimeInForce = order.getTimeInForce();
        ExtendedHours = order.getExtendedHours();
    }

    /**
     * Builds an AdvancedLeg from the order's side, security, quantity and id, so each leg records
     * which order it came from.
     */
    private static AdvancedLeg legOf(Order order, Long parentOrderId) {
        AdvancedLeg leg = new AdvancedLeg(order.getSide(), null, order.getSecurity());
        leg.setQuantity(order.getQuantity());
        leg.setId(order.getId());
        leg.setParentOrderId(parentOrderId);
        return leg;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public Security getParentSecurity() {
        return ParentSecurity;
    }

    public List<Leg> getLegs() {
        return Legs;
    }

    public void addLeg(Leg leg) {
        Legs.add(leg);
        // Only the first leg added to a trade that has no parent security sets one; later legs
        // never change it.
        if (ParentSecurity == null) {
            ParentSecurity = leg.getSecurity();
        }
    }

    /**
     * Counts legs only, so an order rebuilt with one AdvancedLeg counts as single-leg.
     */
    public boolean isMultilegOrder() {
        return Legs.size() > 1;
    }

    /**
     * True as soon as any leg is an option; an empty trade gives false.
     */
    public boolean isOption() {
        for (Leg leg : Legs) {
            if (leg.isOption()) {
                return true;
            }
        }
        return false;
    }

    public OrderType getOrderType() {
        return OrderType;
    }

    public void setOrderType(OrderType orderType) {
        OrderType = orderType;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    public Double getStopPrice() {
        return StopPrice;
    }

    public void setStopPrice(Double stopPrice) {
        StopPrice = stopPrice;
    }

    public OrderTrailingType getTrailingStopAmountType() {
        return TrailingStopAmountType;
    }

    public void setTrailingStopAmountType(OrderTrailingType trailingStopAmountType) {
        TrailingStopAmountType = trailingStopAmountType;
    }

    public Double getTrailingStopAmount() {
        return TrailingStopAmount;
    }

    public void setTrailingStopAmount(Double trailingStopAmount) {
        TrailingStopAmount = trailingStopAmount;
    }

    public OrderTrailingType getTrailingLimitAmountType() {
        return TrailingLimitAmountType;
    }

    public void setTrailingLimitAmountType(OrderTrailingType trailingLimitAmountType) {
        TrailingLimitAmountType = trailingLimitAmountType;
    }

    public Double getTrailingLimitAmount() {
        return TrailingLimitAmount;
    }

    public void setTrailingLimitAmount(Double trailingLimitAmount) {
        TrailingLimitAmount = trailingLimitAmount;
    }

    public TimeInForce getTimeInForce() {
        return TimeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        TimeInForce = timeInForce;
    }

    public ExtendedHours getExtendedHours() {
        return ExtendedHours;
    }

    public void setExtendedHours(ExtendedHours extendedHours) {
        ExtendedHours = extendedHours;
    }

    public String getExchange() {
        return Exchange;
    }

    public void setExchange(String exchange) {
        Exchange = exchange;
    }

    public boolean isAllOrNone() {
        return AllOrNone;
    }

    public void setAllOrNone(boolean allOrNone) {
        AllOrNone = allOrNone;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }
}
