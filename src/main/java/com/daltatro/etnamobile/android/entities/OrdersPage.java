package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of orders, for the statuses asked (null = all) and the total count of such orders.
 */
public class OrdersPage implements Serializable {
    private List<Order> Orders = new ArrayList<>();
    /**
     * Null when the page covers every status.
     */
    private Integer[] OrderStatuses;
    /**
     * The total of matching orders on the server, not the size of this page; OrderTab compares it
     * with what is loaded.
     */
    private int OrderCount;

    public List<Order> getOrders() {
        return Orders;
    }

    public Integer[] getOrderStatuses() {
        return OrderStatuses;
    }

    public int getOrderCount() {
        return OrderCount;
    }
}
