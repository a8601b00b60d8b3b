/*
 * Wraps a LoginOperation as the LOGIN request, expecting an AuthResponse; the constructor forwards
 * payload, response type and reply class to BaseRestMessage.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.LoginOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;

public class LoginMessage extends BaseRestMessage {

    public LoginMessage(LoginOperation loginOperation) {
        super(loginOperation, ResponseType.LOGIN, AuthResponse.class);
    }
}
