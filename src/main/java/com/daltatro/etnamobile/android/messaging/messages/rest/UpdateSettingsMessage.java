/*
 * Saves user settings from an UpdateSettingsOperation under UPDATE_USER_SETTINGS; the expected
 * reply is the generic Response, the same class used by logout, recovery and registration.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.UpdateSettingsOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;

public class UpdateSettingsMessage extends BaseRestMessage {

    public UpdateSettingsMessage(UpdateSettingsOperation updateSettingsOperation) {
        super(updateSettingsOperation, ResponseType.UPDATE_USER_SETTINGS, Response.class);
    }
}
