package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;

/** A reply or event whose result is an id (e.g. DELETE_WATCHLIST). */
public class LongResponse extends Response<Long> {

    public LongResponse() {
    }

    /**
     * Builds a reply without parsing; with no error code, isExceptionThrown is false.
     */
    public LongResponse(Long result, ResponseType responseType) {
        super(result, responseType);
    }
}
