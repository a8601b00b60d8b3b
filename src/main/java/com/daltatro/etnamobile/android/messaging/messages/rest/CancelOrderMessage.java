package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.CancelOrderData;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;

/** Cancels an open order; answered by the cancelled order id. */
public class CancelOrderMessage extends BaseRestMessage {

    /**
     * Posted to CancelOrder; the LongResponse arrives under CANCEL_ORDER on the sender thread.
     */
    public CancelOrderMessage(CancelOrderData data) {
        super(data, ResponseType.CANCEL_ORDER, LongResponse.class);
    }
}
