/*
 * Sends the OneSignal push player id held in a OneSignalPlayerIdOperation under
 * SET_PUSH_PLAYER_ID, expecting only the generic Response class back from the server.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.OneSignalPlayerIdOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;

public class OneSignalPlayerIdMessage extends BaseRestMessage {

    public OneSignalPlayerIdMessage(OneSignalPlayerIdOperation operation) {
        super(operation, ResponseType.SET_PUSH_PLAYER_ID, Response.class);
    }
}
