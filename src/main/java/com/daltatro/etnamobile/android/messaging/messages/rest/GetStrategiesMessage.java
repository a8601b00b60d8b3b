/*
 * Builds the strategies request: the UserOperation is passed to BaseRestMessage with response type
 * GET_STRATEGIES and StrategyResponse as the class the reply is expected in.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.StrategyResponse;

public class GetStrategiesMessage extends BaseRestMessage {

    public GetStrategiesMessage(UserOperation userOperation) {
        super(userOperation, ResponseType.GET_STRATEGIES, StrategyResponse.class);
    }
}
