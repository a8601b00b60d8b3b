/*
 * Requests user info with a Ticket as the whole payload, typed GET_USER_INFO and expecting a
 * UserInfoResponse; the constructor only forwards these to BaseRestMessage.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.UserInfoResponse;

public class GetUserInfoMessage extends BaseRestMessage {

    public GetUserInfoMessage(Ticket ticket) {
        super(ticket, ResponseType.GET_USER_INFO, UserInfoResponse.class);
    }
}
