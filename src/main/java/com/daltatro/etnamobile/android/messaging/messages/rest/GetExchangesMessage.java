package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ExchangesOperation;
import com.daltatro.etnamobile.android.entities.responses.ExchangeResponse;
import com.daltatro.etnamobile.android.entities.responses.StringArrayResponse;

/**
 * All exchange names (GET_EXCHANGES), or, for an operation built with a security id (which may be
 * null), the exchange descriptions for that symbol (GET_EXCHANGES_BY_SYMBOL).
 */
public class GetExchangesMessage extends BaseRestMessage {

    public GetExchangesMessage(ExchangesOperation exchangesOperation) {
        // isBySymbol picks both the ResponseType and the answer class, so the two always agree. A
        // null operation throws here.
        super(exchangesOperation,
                exchangesOperation.isBySymbol() ? ResponseType.GET_EXCHANGES_BY_SYMBOL : ResponseType.GET_EXCHANGES,
                exchangesOperation.isBySymbol() ? ExchangeResponse.class : StringArrayResponse.class);
    }
}
