/*
 * Pairs each order status with its display text resource and sorts statuses into active, filled
 * and cancelled groups. The static helpers turn such a group into declaration-index codes or an
 * array for requests.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Order status. Orders carry it by name; status lists (OrdersPage.OrderStatuses, order tabs) carry the
 * code, which is the declaration index.
 */
public enum OrderStatus {
    New(R.string.orderStatusNew),
    PartiallyFilled(R.string.orderStatusPartiallyFilled),
    Filled(R.string.orderStatusFilled),
    Canceled(R.string.orderStatusCanceled),
    Pending(R.string.orderStatusPending),
    Rejected(R.string.orderStatusRejected),
    Expired(R.string.orderStatusExpired),
    Replaced(R.string.orderStatusReplaced);

    /**
     * Replaced is in none of the three groups, so a status list built from them never includes it.
     */
    public static final List<OrderStatus> ACTIVE_STATUSES = Arrays.asList(New, PartiallyFilled, Pending);
    public static final List<OrderStatus> FILLED_STATUSES = Arrays.asList(Filled);
    public static final List<OrderStatus> CANCELLED_STATUSES = Arrays.asList(Canceled, Rejected, Expired);

    private final int textCode;

    OrderStatus(int textCode) {
        this.textCode = textCode;
    }

    /**
     * Tied to declaration order: inserting or reordering constants changes the code sent, e.g.
     * Pending is 4.
     */
    public int getOrderStatusCode() {
        return ordinal();
    }

    public int getTextCode() {
        return textCode;
    }

    /**
     * Keeps the list's order and any duplicates, e.g. ACTIVE_STATUSES gives [0, 1, 4].
     */
    public static List<Integer> getOrderStatusesFromList(List<OrderStatus> statuses) {
        List<Integer> codes = new ArrayList<>();
        for (OrderStatus status : statuses) {
            codes.add(status.getOrderStatusCode());
        }
        return codes;
    }

    public static OrderStatus[] getOrderStatusArrFromList(List<OrderStatus> statuses) {
        // The zero-length array makes toArray allocate one of the right size; an empty list gives
        // an empty array.
        return statuses.toArray(new OrderStatus[0]);
    }
}
