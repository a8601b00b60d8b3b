package com.daltatro.etnamobile.android.entities.operations;

/**
 * One page of the signals of a strategy session.
 */
public class GetSignalsOperation extends RequestData {

    private String Ticket;
    private Long SessionId;
    private Integer Page;

    public GetSignalsOperation(String ticket, long sessionId, int page) {
        Ticket = ticket;
        SessionId = sessionId;
        Page = page;
    }

    /**
     * Unboxes SessionId, which the constructor always sets from a primitive, so this never throws.
     */
    public long getSessionId() {
        return SessionId;
    }
}
