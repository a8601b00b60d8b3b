package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;

import java.util.List;

/**
 * The body of verify, place and replace: the order for an account, placed new or replacing Order.Id.
 * A multi-leg order carries its legs in the order; Spreads multiplies each leg's quantity.
 */
public class TradeData extends RequestData {
    private String Ticket;
    private ExecutionTarget ExecutionTarget;
    private int AccountId;
    private AdvancedTrade Order;
    /**
     * Defaults to 1, so an order built with the four-argument constructor is sent with one spread.
     */
    private int Spreads = 1;

    public TradeData(String ticket, ExecutionTarget target, int accountId, AdvancedTrade order) {
        Ticket = ticket;
        ExecutionTarget = target;
        AccountId = accountId;
        Order = order;
    }

    public TradeData(String ticket, ExecutionTarget target, int accountId, AdvancedTrade order, List<AdvancedLeg> legs, int spreads) {
        this(ticket, target, accountId, order);
        // This sets the legs on the caller's own order object, so that object changes too.
        order.setLegs(legs);
        // Each leg's quantity is multiplied by this; for example, 2 spreads of a 3-contract leg
        // gives 6.
        Spreads = spreads;
    }

    public ExecutionTarget getTarget() {
        return ExecutionTarget;
    }

    public AdvancedTrade getOrder() {
        return Order;
    }

    public int getSpreads() {
        return Spreads;
    }
}
