/*
 * Requests the user's price alerts: the UserOperation is the payload, GET_PRICE_ALERTS the
 * response type, and PriceAlertArrayResponse the expected reply class, all given to
 * BaseRestMessage.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.PriceAlertArrayResponse;

public class GetUserPriceAlertsMessage extends BaseRestMessage {

    public GetUserPriceAlertsMessage(UserOperation userOperation) {
        super(userOperation, ResponseType.GET_PRICE_ALERTS, PriceAlertArrayResponse.class);
    }
}
