/*
 * Fetches the watch lists with the Ticket as payload, typed GET_WATCHLISTS, expecting a
 * WatchListArrayResponse, the array counterpart of RenameWatchlistMessage's single-list reply.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.WatchListArrayResponse;

public class WatchListMessage extends BaseRestMessage {

    public WatchListMessage(Ticket ticket) {
        super(ticket, ResponseType.GET_WATCHLISTS, WatchListArrayResponse.class);
    }
}
