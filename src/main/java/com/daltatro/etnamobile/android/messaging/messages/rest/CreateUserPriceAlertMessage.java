package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.TriggerOperation;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;

/** Creates a price alert from its trigger; answered by the new alert's id. */
public class CreateUserPriceAlertMessage extends BaseRestMessage {

    /**
     * The endpoint is CreateUserPriceAlert; the answer comes under CREATE_PRICE_ALERT, without the
     * User part.
     */
    public CreateUserPriceAlertMessage(TriggerOperation data) {
        super(data, ResponseType.CREATE_PRICE_ALERT, LongResponse.class);
    }
}
