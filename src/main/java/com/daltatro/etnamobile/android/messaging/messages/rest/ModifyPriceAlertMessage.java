package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;

/** Stores a changed alert (trigger or state); answered by the alert's id. */
public class ModifyPriceAlertMessage extends BaseRestMessage {

    /**
     * Answered by the same LongResponse type as trade placement; callers read the id from it.
     */
    public ModifyPriceAlertMessage(PriceAlertOperation data) {
        super(data, ResponseType.MODIFY_PRICE_ALERT, LongResponse.class);
    }
}
