package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;

/** Replaces the open order Order.Id with the TradeData's order (MODIFY); answered by the new order id. */
public class ReplaceTradeMessage extends BaseRestMessage {

    /**
     * Built by PlaceTradeMessage.of for MODIFY targets; same TradeData and LongResponse as
     * placing.
     */
    public ReplaceTradeMessage(TradeData data) {
        super(data, ResponseType.REPLACE_TRADE, LongResponse.class);
    }
}
