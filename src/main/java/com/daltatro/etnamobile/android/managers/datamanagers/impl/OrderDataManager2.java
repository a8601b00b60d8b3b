/*
 * Keeps orders in four tabs (all, active, filled and cancelled), each an OrderTab with its own
 * order map, optional status list and count. Paged responses fill the one tab that matches the
 * page's statuses. Streamed updates go to every tab whose list accepts the new status and are
 * removed from tabs they no longer fit. Legs are attached to their parent through updateLeg. A leg
 * that arrives before its parent waits in a map keyed by parent id until that parent is processed.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.OrdersPage;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.responses.OrdersPageResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.datamanagers.OrderData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects orders and responds to events.
 *
 */
public class OrderDataManager2 extends QuoteReSubscriber<Order> implements OrderData
{
    private OrderTab allOrders = new OrderTab();
    private OrderTab activeOrders = new OrderTab(OrderStatus.getOrderStatusesFromList(OrderStatus.ACTIVE_STATUSES));
    private OrderTab filledOrders = new OrderTab(OrderStatus.getOrderStatusesFromList(OrderStatus.FILLED_STATUSES));
    private OrderTab cancelledOrders = new OrderTab(OrderStatus.getOrderStatusesFromList(OrderStatus.CANCELLED_STATUSES));

    /**
     * Sets a fixed order for routing and lookup: all, active, filled, cancelled. getOrderById
     * returns the copy from the first tab, in this order, that holds the id.
     */
    private List<OrderTab> tabs = Arrays.asList(allOrders, activeOrders, filledOrders, cancelledOrders);

    /**
     * Holds legs whose parent is not yet in any tab, keyed by parent id. An entry is removed once
     * its parent is processed.
     */
    private Map<Long, Collection<Order>> mLegsWaitingForParent =
            Collections.synchronizedMap(new HashMap<Long, Collection<Order>>());

    public OrderDataManager2(QuoteData quoteData)
    {
        super(quoteData);
    }

    @Override
    public void initResources(Context context)
    {

    }

    @Override
    public void clearData()
    {
        mLegsWaitingForParent.clear();

        allOrders.clear();
        activeOrders.clear();
        filledOrders.clear();
        cancelledOrders.clear();
    }

    @Override
    public void processEvent(Response response)
    {
        switch (response.getResponseType())
        {
            case GET_ORDERS_PAGE:
                OrdersPageResponse ordersResponse = (OrdersPageResponse) response;

                OrdersPage page = ordersResponse.getResult();

                processOrdersPage(page);

                break;

            case ORDER_UPDATE:
                Order.Update orderUpdate = (Order.Update) response.getResult();

                processOrderUpdate(orderUpdate);

                break;
        }
    }

    private void processOrdersPage(OrdersPage page) {

        // An empty page returns early, so its order count is not applied to the tab.
        if (page.getOrders().isEmpty())
        {
            return;
        }

        List<Integer> statuses = page.getOrderStatuses() != null ? Arrays.asList(page.getOrderStatuses()) : null;

        OrderTab orderTab = getOrderTabForStatuses(statuses);

        processOrderList(page.getOrders(), orderTab);

        // The count is set from the page after its orders are merged, replacing any count kept by
        // incOrderCount and decOrderCount.
        orderTab.setOrderCount(page.getOrderCount());
    }

    private void processOrderList(List<Order> orders, OrderTab orderTab)
    {
        for (Order order : orders)
        {
            processParentOrder(order, orderTab);
        }
    }

    private void processOrderUpdate(Order.Update orderUpdate) {

        orderUpdate.processStreamerFormat();

        // Initial legs go first. With no parent stored yet they land in the waiting map, and
        // processing the update itself then drains them into it.
        for (Order order : orderUpdate.getInitialLegs())
        {
            processOrderInTabs(order);
        }

        processOrderInTabs(orderUpdate);
    }

    private void processOrderInTabs(Order orderUpdate)
    {
        if (orderUpdate.hasParent())
        {
            processChildOrder(orderUpdate);
        }
        else
        {
            for (OrderTab orderTab : tabs)
            {
                // A tab with no status list accepts every order. For example, an update whose
                // status code is in the filled list is merged into the filled tab and into the
                // all-orders tab if that tab's list is null. It is removed from the active tab if
                // it was there.
                if (orderTab.getStatuses() == null || orderTab.getStatuses().contains(orderUpdate.getStatus().getOrderStatusCode()))
                {
                    // The count grows only for ids new to the tab, so repeated updates of the same
                    // order do not inflate it.
                    if (!orderTab.getOrderMap().containsKey(orderUpdate.getId()))
                    {
                        orderTab.incOrderCount();
                    }

                    processParentOrder(orderUpdate, orderTab);
                }
                else
                {
                    // An order may have transitioned to another tab
                    if (orderTab.getOrderMap().containsKey(orderUpdate.getId()))
                    {
                        orderTab.getOrderMap().remove(orderUpdate.getId());

                        orderTab.decOrderCount();

                        // This flag is set for each tab the order leaves, and it is true only for
                        // the active tab. When the order leaves several tabs, the last one in tab
                        // order decides the value.
                        orderUpdate.setActiveStatusChanged(activeOrders.equals(orderTab));
                    }
                }
            }
        }
    }

    /**
     * Normalises an order and its legs, attaches any legs waiting for it, and merges it with a
     * stored version of the same id through updateOrder. It then stores this new object in place
     * of the old one.
     */
    private void processParentOrder(Order order, OrderTab tab)
    {
        order.processDates();

        order.parseOptionFields();

        for (Order leg: order.getLegs())
        {
            leg.processLeg(order);
        }

        checkWaitingLegsFor(order);

        if (tab.getOrderMap().containsKey(order.getId()))
        {
            order.updateOrder(tab.getOrderMap().get(order.getId()));
        }

        order.sortLegs();

        tab.getOrderMap().put(order.getId(), order);
    }

    private void processChildOrder(Order child)
    {
        // The parent is searched across all tabs, so it is found wherever its status placed it.
        Order parent = getOrderById(child.getParentId());

        if (parent != null)
        {
            // The child may have legs of its own waiting, and they must be attached before the
            // child is merged into the parent.
            checkWaitingLegsFor(child);

            parent.updateLeg(child);
        }
        else
        {
            putLegToWaiting(child);
        }
    }

    private void putLegToWaiting(Order childOrder)
    {
        if (!getLegsWaitingForParent().containsKey(childOrder.getParentId()))
        {
            getLegsWaitingForParent().put(childOrder.getParentId(), new ArrayList<Order>());
        }

        Collection<Order> allChildOrders = getLegsWaitingForParent().get(childOrder.getParentId());

        // Remove the old version if it's there
        if (allChildOrders.contains(childOrder))
        {
            // Equality follows Order.equals. An earlier version equal to this one is swapped for
            // the newer object instead of being kept twice.
            allChildOrders.remove(childOrder);
        }

        // Put the new version
        allChildOrders.add(childOrder);
    }

    private void checkWaitingLegsFor(Order parent)
    {
        if (getLegsWaitingForParent().containsKey(parent.getId()))
        {
            for (Order child : getLegsWaitingForParent().get(parent.getId()))
            {
                // Recurses so that nested legs waiting on this child are attached before the child
                // joins its parent.
                checkWaitingLegsFor(child);

                parent.updateLeg(child);
            }

            // The entry is removed once drained so the same legs are not applied again.
            getLegsWaitingForParent().remove(parent.getId());
        }
    }

    private OrderTab getOrderTabForStatuses(List<Integer> statuses)
    {
        if (statuses == null)
        {
            return allOrders;
        }
        else
        {
            for (OrderTab orderTab : tabs)
            {
                // Picks the first tab whose status list holds every requested status. Tabs without
                // a list are skipped, and if nothing matches the method throws.
                if (orderTab.getStatuses() != null && orderTab.getStatuses().containsAll(statuses))
                {
                    return orderTab;
                }
            }

            throw new RuntimeException("No suitable order tab for statuses: " + statuses);
        }
    }

    @Override
    public Order getOrderById(Long orderId)
    {
        for (OrderTab orderTab : tabs)
        {
            if (orderTab.getOrderMap().containsKey(orderId))
            {
                return orderTab.getOrderMap().get(orderId);
            }
        }

        return null;
    }

    @Override
    public OrderTab getAllOrders()
    {
        return allOrders;
    }

    @Override
    public OrderTab getActiveOrders()
    {
        return activeOrders;
    }

    @Override
    public OrderTab getFilledOrders()
    {
        return filledOrders;
    }

    @Override
    public OrderTab getCancelledOrders()
    {
        return cancelledOrders;
    }

    @Override
    public Map<Long, Collection<Order>> getLegsWaitingForParent() {
        return mLegsWaitingForParent;
    }

    /**
     * Gathers the securities of the given orders and, recursively, of all their legs into one set.
     */
    @Override
    public Set<Security> extractSecurities(Collection<Order> orders) {

        Set<Security> securities = new HashSet<Security>();

        for (Order order : orders) {

            securities.add(order.getSecurity());

            if (!order.getLegs().isEmpty()) {
                securities.addAll(extractSecurities(order.getLegs()));
            }
        }

        return securities;
    }
}
