package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;

/** Adds a security to a watch list; answered by the changed list. */
public class AddSymbolToWatchlistMessage extends BaseRestMessage {

    /**
     * DeleteSymbolFromWatchlistMessage takes the same WatchlistSymbolOperation body; only the
     * endpoint and ResponseType differ.
     */
    public AddSymbolToWatchlistMessage(WatchlistSymbolOperation data) {
        super(data, ResponseType.ADD_SYMBOL_TO_WATCHLIST, WatchListResponse.class);
    }
}
