/*
 * Requests an account's positions by handing the AccountOperation to BaseRestMessage under
 * GET_POSITIONS, with PositionsArrayResponse as the class the reply is expected in.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.AccountOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.PositionsArrayResponse;

public class PositionsMessage extends BaseRestMessage {

    public PositionsMessage(AccountOperation accountOperation) {
        super(accountOperation, ResponseType.GET_POSITIONS, PositionsArrayResponse.class);
    }
}
