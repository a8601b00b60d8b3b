package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.OrderStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders of one tab (all, active, filled, cancelled). Statuses are the tab's status codes, null for "all";
 * the count is the server's total, which may exceed the orders loaded.
 */
public class OrderTab implements Serializable {
    private final Collection<Integer> statuses;
    /**
     * A synchronized map in insertion order. Iterating it needs its lock, as getOrders takes it.
     */
    private final Map<Long, Order> orderMap = Collections.synchronizedMap(new LinkedHashMap<Long, Order>());
    private int orderCount;

    public OrderTab() {
        this(null);
    }

    public OrderTab(Collection<Integer> statuses) {
        this.statuses = statuses;
    }

    public Collection<Integer> getStatuses() {
        return statuses;
    }

    public Map<Long, Order> getOrderMap() {
        return orderMap;
    }

    /**
     * A new list, newest first, so that each next page reads below the one before.
     */
    public List<Order> getOrders() {
        List<Order> orders;
        // Copies under the lock, then sorts outside it, so writers are not held up by the sort.
        synchronized (orderMap) {
            orders = new ArrayList<>(orderMap.values());
        }
        Collections.sort(orders, Order.NEWEST_FIRST);
        return orders;
    }

    /** True while the server holds more orders of this tab than are loaded. */
    public boolean isMoreOrdersAvailable() {
        // Loaded versus the server's total. It stays right only while incOrderCount and
        // decOrderCount keep the total in step.
        return orderMap.size() < orderCount;
    }

    /** The tab's statuses as a page request carries them; null for "all". */
    public OrderStatus[] getStatusesArr() {
        // Null means every status, the same as the "all" tab.
        if (statuses == null) {
            return null;
        }
        List<OrderStatus> list = new ArrayList<>();
        for (Integer code : statuses) {
            // The codes are OrderStatus ordinals; a code out of range throws
            // ArrayIndexOutOfBoundsException.
            list.add(OrderStatus.values()[code]);
        }
        return OrderStatus.getOrderStatusArrFromList(list);
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void incOrderCount() {
        orderCount++;
    }

    public void decOrderCount() {
        // Never goes below 0.
        if (orderCount > 0) {
            orderCount--;
        }
    }

    public void clear() {
        orderMap.clear();
        // The total is reset with the map, so isMoreOrdersAvailable is false until a new count
        // arrives.
        orderCount = 0;
    }
}
