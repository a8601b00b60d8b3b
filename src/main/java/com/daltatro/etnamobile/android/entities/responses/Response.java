package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

import java.io.Serializable;

/**
 * A reply or event: Result on success, ExceptionCode (a TraderException id) and ExceptionMessage on
 * failure. REST replies are read from JSON into a subclass whose T is the Result type; the request
 * message and the response type are set after parsing.
 */
public class Response<T> implements Serializable {

    private T Result;
    private Integer ExceptionCode;
    private String ExceptionMessage;
    private ResponseType responseType;
    private BaseRestMessage message;

    public Response() {
    }

    public Response(T result, ResponseType responseType) {
        this.Result = result;
        this.responseType = responseType;
    }

    /** The result and error of another parsed reply, for replies that are read in two steps. */
    protected Response(Response<? extends T> parsed) {
        // Copies the result and the error only; responseType and message stay null until they are
        // set.
        this.Result = parsed.Result;
        this.ExceptionCode = parsed.ExceptionCode;
        this.ExceptionMessage = parsed.ExceptionMessage;
    }

    public Response(BaseRestMessage message, TraderException exception) {
        this.message = message;
        // A null message leaves the response type null; the exception itself must not be null.
        this.responseType = message != null ? message.getResponseType() : null;
        this.ExceptionCode = exception.getExceptionCode();
        // The enum constant name serves as the message text.
        this.ExceptionMessage = exception.name();
    }

    public T getResult() {
        return Result;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public BaseRestMessage getMessage() {
        return message;
    }

    public void setMessage(BaseRestMessage message) {
        this.message = message;
    }

    /**
     * Failure is judged by the code alone, so a message without a code still counts as success.
     */
    public boolean isExceptionThrown() {
        return ExceptionCode != null;
    }

    public Integer getExceptionCode() {
        return ExceptionCode;
    }

    public void setExceptionCode(Integer exceptionCode) {
        this.ExceptionCode = exceptionCode;
    }

    public String getExceptionMessage() {
        return ExceptionMessage;
    }
}
