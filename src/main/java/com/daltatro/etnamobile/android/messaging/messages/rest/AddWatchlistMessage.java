package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistOperation;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;

/** Adds a watch list; answered by the new (empty) list. */
public class AddWatchlistMessage extends BaseRestMessage {

    /**
     * Shares WatchlistOperation with DeleteWatchlistMessage, which is answered by a LongResponse
     * instead of a list.
     */
    public AddWatchlistMessage(WatchlistOperation data) {
        super(data, ResponseType.ADD_WATCHLIST, WatchListResponse.class);
    }
}
