/*
 * Pairs a GetSignalsOperation with the GET_SIGNALS_PAGE response type and SignalsPageResponse as
 * the expected reply class, all handed to BaseRestMessage in one constructor call.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.GetSignalsOperation;
import com.daltatro.etnamobile.android.entities.responses.SignalsPageResponse;

public class GetSignalsMessage extends BaseRestMessage {

    public GetSignalsMessage(GetSignalsOperation operation) {
        super(operation, ResponseType.GET_SIGNALS_PAGE, SignalsPageResponse.class);
    }
}
