package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;

/** Removes a security from a watch list; answered by the changed list. */
public class DeleteSymbolFromWatchlistMessage extends BaseRestMessage {

    /**
     * Answered by the whole changed list, as AddSymbolToWatchlistMessage is, not by an id.
     */
    public DeleteSymbolFromWatchlistMessage(WatchlistSymbolOperation data) {
        super(data, ResponseType.DELETE_SYMBOL_FROM_WATCHLIST, WatchListResponse.class);
    }
}
