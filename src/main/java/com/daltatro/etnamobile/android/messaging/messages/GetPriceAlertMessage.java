/*
 * Wraps a PriceAlertOperation as the JSON body of a REST request; it is posted to the
 * GetPriceAlert endpoint taken from the class name, and its reply is read as a PriceAlertResponse
 * tagged GET_PRICE_ALERT_BY_ID.
 */
package com.daltatro.etnamobile.android.messaging.messages;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.responses.PriceAlertResponse;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

/**
 * One price alert by the id of the alert the operation carries.
 */
public class GetPriceAlertMessage extends BaseRestMessage {

    public GetPriceAlertMessage(PriceAlertOperation priceAlertOperation) {
        super(priceAlertOperation, ResponseType.GET_PRICE_ALERT_BY_ID, PriceAlertResponse.class);
    }
}
