package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.Expiration;

/**
 * The options of a security for one expiration, within Range strikes of the money.
 */
public class GetOptionsOperation extends SecurityOperation {

    private Expiration Expiration;
    private Integer Range;

    /**
     * Range counts strikes around the money and is not a price band; a null range is passed on
     * unchanged.
     */
    public GetOptionsOperation(String ticket, Long securityId, Expiration expiration, Integer range) {
        super(ticket, securityId);
        Expiration = expiration;
        Range = range;
    }

    public Expiration getExpiration() {
        return Expiration;
    }

    public Integer getRange() {
        return Range;
    }
}
