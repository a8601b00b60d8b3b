/*
 * Posts a SecurityOperation to the GetExpirations endpoint and reads the reply as an
 * ExpirationArrayResponse tagged GET_EXPIRATIONS, using the stored session address when there is
 * one.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SecurityOperation;
import com.daltatro.etnamobile.android.entities.responses.ExpirationArrayResponse;

/** The option expirations of an underlying security. */
public class GetExpirationsMessage extends BaseRestMessage {

    public GetExpirationsMessage(SecurityOperation data) {
        super(data, ResponseType.GET_EXPIRATIONS, ExpirationArrayResponse.class);
    }
}
