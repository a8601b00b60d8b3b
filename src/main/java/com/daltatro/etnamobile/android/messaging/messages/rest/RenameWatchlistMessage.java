/*
 * Forwards a WatchlistOperation to BaseRestMessage as RENAME_WATCHLIST; the reply class is
 * WatchListResponse, a single list, unlike the array type WatchListMessage expects for
 * GET_WATCHLISTS.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.WatchlistOperation;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;

/** Renames a watch list; answered by the renamed list. */
public class RenameWatchlistMessage extends BaseRestMessage {

    public RenameWatchlistMessage(WatchlistOperation data) {
        super(data, ResponseType.RENAME_WATCHLIST, WatchListResponse.class);
    }
}
