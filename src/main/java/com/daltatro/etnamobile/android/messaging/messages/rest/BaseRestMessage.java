package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;

import java.io.Serializable;

/**
 * A REST request: its operation (the JSON body), the ResponseType of its answer and the
 * Response class the answer is read into. It is posted to the endpoint named after the class.
 */
public abstract class BaseRestMessage implements Serializable {

    private static final String SUFFIX = "Message";

    /**
     * Serialized with the message, so serializing succeeds only if this object is Serializable
     * too. It may be null.
     */
    private final Object data;
    private final ResponseType responseType;
    private final Class<? extends Response> responseClass;

    protected BaseRestMessage(Object data, ResponseType responseType, Class<? extends Response> responseClass) {
        this.data = data;
        this.responseType = responseType;
        this.responseClass = responseClass;
    }

    public Object getData() {
        return data;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public Class<? extends Response> getResponseClass() {
        return responseClass;
    }

    /**
     * The class's simple name without the "Message" suffix: LoginMessage -> Login.
     */
    public String getEndpoint() {
        String name = getClass().getSimpleName();
        // Renaming a subclass changes its URL: GetExchangesMessage -> GetExchanges. A name without
        // the suffix is used whole.
        return name.endsWith(SUFFIX) ? name.substring(0, name.length() - SUFFIX.length()) : name;
    }
}
