/*
 * Adds a session id and keys to a streaming command; subclasses fix the command text, and callers
 * fill the session id, entity type and keys through setters.
 */
package com.daltatro.etnamobile.android.messaging.messages.websocket;

/**
 * A command sent within an opened session: {"Cmd":..,"SessionId":..,"EntityType":..,"Keys":"k1;k2"}.
 */
public abstract class SessionBasedMessage extends BaseWebSocketMessage {

    private String SessionId;
    private String Keys;

    protected SessionBasedMessage(String cmd) {
        super(cmd);
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public void setKeys(String keys) {
        Keys = keys;
    }

    @Override
    public String toString() {
        // An unset session id or key list prints as null here.
        return getCmd() + " " + getEntityType() + " [" + Keys + "] session=" + SessionId;
    }
}
