/*
 * Posts a WatchlistOperation to the DeleteWatchlist endpoint, named after the class; the reply is
 * read as a LongResponse and tagged DELETE_WATCHLIST.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistOperation;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;

/** Deletes a watch list; answered by its id. */
public class DeleteWatchlistMessage extends BaseRestMessage {

    public DeleteWatchlistMessage(WatchlistOperation data) {
        super(data, ResponseType.DELETE_WATCHLIST, LongResponse.class);
    }
}
