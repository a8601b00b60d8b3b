package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.VerifyOrderResponse;

/** Verifies an order before it is placed; answered by VerifyOrderInfo. */
public class VerifyOrderMessage extends BaseRestMessage {

    /**
     * Takes the same TradeData that PlaceTradeMessage.of then sends to place or replace the order.
     */
    public VerifyOrderMessage(TradeData data) {
        super(data, ResponseType.VERIFY_TRADE, VerifyOrderResponse.class);
    }
}
