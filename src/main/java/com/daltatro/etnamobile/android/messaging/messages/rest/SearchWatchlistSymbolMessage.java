package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;

/** The symbol search of the watchlist, orders and alerts screens: securities whose symbol starts with the text. */
public class SearchWatchlistSymbolMessage extends BaseRestMessage {

    /**
     * The operation's symbol holds the typed text; answered by a SecurityArrayResponse, one entry
     * per matching security.
     */
    public SearchWatchlistSymbolMessage(SymbolBasedOperation operation) {
        super(operation, ResponseType.SEARCH_WATCHLIST_SYMBOL, SecurityArrayResponse.class);
    }
}
