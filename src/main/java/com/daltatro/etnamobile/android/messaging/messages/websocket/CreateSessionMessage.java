package com.daltatro.etnamobile.android.messaging.messages.websocket;

/**
 * The server's reply to CreateSession.txt: the id every later message of the session carries.
 */
public class CreateSessionMessage extends BaseWebSocketMessage {

    private String SessionId;

    /**
     * Null until the reply is read; there is no setter.
     */
    public String getSessionId() {
        return SessionId;
    }
}
