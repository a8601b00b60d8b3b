package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.OrdersPage;

/** GET_ORDERS_PAGE reply. */
public class OrdersPageResponse extends Response<OrdersPage> {
}
