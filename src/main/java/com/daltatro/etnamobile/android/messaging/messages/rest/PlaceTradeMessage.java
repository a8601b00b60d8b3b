package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;

/** Places a new order (NEW); answered by the new order id. */
public class PlaceTradeMessage extends BaseRestMessage {

    public PlaceTradeMessage(TradeData data) {
        super(data, ResponseType.PLACE_TRADE, LongResponse.class);
    }

    /** The message that carries out a verified trade: a replace for MODIFY, a place otherwise. */
    public static BaseRestMessage of(TradeData data) {
        // MODIFY must go out as a replace. Every other target places a new order. Both carry the
        // same TradeData.
        return data.getTarget() == ExecutionTarget.MODIFY ? new ReplaceTradeMessage(data) : new PlaceTradeMessage(data);
    }
}
