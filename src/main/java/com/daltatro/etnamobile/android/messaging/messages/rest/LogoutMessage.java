/*
 * The LOGOUT request: its payload is just the Ticket, and the reply is expected as the generic
 * Response class, not a specialised subclass.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;

public class LogoutMessage extends BaseRestMessage {

    public LogoutMessage(Ticket ticket) {
        super(ticket, ResponseType.LOGOUT, Response.class);
    }
}
