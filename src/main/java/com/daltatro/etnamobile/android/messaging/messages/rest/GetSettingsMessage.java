/*
 * Posts a UserOperation to the GetSettings endpoint, named after the class; the reply is read as a
 * StringResponse tagged GET_USER_SETTINGS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.StringResponse;

public class GetSettingsMessage extends BaseRestMessage {

    public GetSettingsMessage(UserOperation userOperation) {
        super(userOperation, ResponseType.GET_USER_SETTINGS, StringResponse.class);
    }
}
