/*
 * Submits RegistrationData as the REGISTRATION request; the reply class is the generic Response,
 * so no registration-specific reply type is used here.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RegistrationData;
import com.daltatro.etnamobile.android.entities.responses.Response;

public class RegistrationMessage extends BaseRestMessage {

    public RegistrationMessage(RegistrationData registrationData) {
        super(registrationData, ResponseType.REGISTRATION, Response.class);
    }
}
