/*
 * Declares order lookup by id, the OrderTab groups (all, active, filled, cancelled), orders
 * grouped under a Long key as legs waiting for their parent, and quote re-subscription for a
 * collection of orders.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;

import java.util.Collection;
import java.util.Map;

public interface OrderData extends BaseData {
    Order getOrderById(Long orderId);

    OrderTab getAllOrders();

    OrderTab getActiveOrders();

    OrderTab getFilledOrders();

    OrderTab getCancelledOrders();

    Map<Long, Collection<Order>> getLegsWaitingForParent();

    void reSubscribeToQuotes(Collection<Order> orders);

    void unsubscribeFromQuotes();
}
