/*
 * Requests one page of orders: the OrderOperation is forwarded to BaseRestMessage with the
 * GET_ORDERS_PAGE type and OrdersPageResponse as the reply class.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.OrderOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.OrdersPageResponse;

public class OrdersPageMessage extends BaseRestMessage {

    public OrdersPageMessage(OrderOperation orderOperation) {
        super(orderOperation, ResponseType.GET_ORDERS_PAGE, OrdersPageResponse.class);
    }
}
