package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;

/** A reply or event carrying one watch list (symbol added or removed, renamed). */
public class WatchListResponse extends Response<WatchList> {

    public WatchListResponse() {
    }

    public WatchListResponse(WatchList result, ResponseType responseType) {
        super(result, responseType);
    }
}
