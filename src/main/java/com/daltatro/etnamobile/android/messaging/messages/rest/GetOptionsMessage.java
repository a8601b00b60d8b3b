package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;
import com.daltatro.etnamobile.android.entities.responses.OptionsArrayResponse;

/** The options of an underlying for one expiration and strike range. */
public class GetOptionsMessage extends BaseRestMessage {

    public GetOptionsMessage(GetOptionsOperation data) {
        // Posted to GetOptions; the OptionsArrayResponse arrives under GET_OPTIONS.
        super(data, ResponseType.GET_OPTIONS, OptionsArrayResponse.class);
    }
}
