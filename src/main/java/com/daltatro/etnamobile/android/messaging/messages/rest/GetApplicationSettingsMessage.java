/*
 * Carries no operation, so its body is "{}"; it always goes to the fixed base address, and its
 * reply is read as an AppSettingsResponse tagged GET_APP_SETTINGS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.AppSettingsResponse;

public class GetApplicationSettingsMessage extends BaseRestMessage {

    public GetApplicationSettingsMessage() {
        super(null, ResponseType.GET_APP_SETTINGS, AppSettingsResponse.class);
    }
}
