/*
 * Fetches news by passing the SymbolBasedOperation to BaseRestMessage with the GET_NEWS response
 * type and NewsResponse as the class the reply is expected in.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.SymbolBasedOperation;
import com.daltatro.etnamobile.android.entities.responses.NewsResponse;

/** The news of a symbol. */
public class NewsMessage extends BaseRestMessage {

    public NewsMessage(SymbolBasedOperation data) {
        super(data, ResponseType.GET_NEWS, NewsResponse.class);
    }
}
