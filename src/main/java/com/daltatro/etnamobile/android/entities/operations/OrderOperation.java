/*
 * Extends the account body with a page number, a status filter and a today-and-prior-day-active
 * flag.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.enums.OrderStatus;

/**
 * One page of an account's orders; Statuses null means every status.
 */
public class OrderOperation extends AccountOperation {

    private Integer Page;
    /**
     * Stored as given, without copying, e.g. the array from OrderStatus.getOrderStatusArrFromList.
     */
    private OrderStatus[] Statuses;
    private Boolean TodayAndPriorDayActive;

    public OrderOperation(String ticket, Integer accountId, int page, OrderStatus[] statuses, boolean todayAndPriorDayActive) {
        super(ticket, accountId);
        Page = page;
        Statuses = statuses;
        TodayAndPriorDayActive = todayAndPriorDayActive;
    }
}
