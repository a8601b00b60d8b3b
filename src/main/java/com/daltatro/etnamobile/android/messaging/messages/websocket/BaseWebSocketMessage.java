package com.daltatro.etnamobile.android.messaging.messages.websocket;

import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;

/**
 * The routing part of a streaming frame: a command reply carries Cmd and StatusCode, a data
 * frame EntityType (quotes: ET).
 */
public class BaseWebSocketMessage {

    /**
     * The fields are named as the frame's JSON keys. Renaming one breaks the mapping.
     */
    private String Cmd;
    private String StatusCode;
    private SubscribeEntity EntityType;
    /**
     * Quote frames carry the entity as ET, leaving EntityType null.
     */
    private SubscribeEntity ET;

    /**
     * Used by replies such as CreateSessionMessage, which carry no command of their own.
     */
    protected BaseWebSocketMessage() {
    }

    protected BaseWebSocketMessage(String cmd) {
        Cmd = cmd;
    }

    public String getCmd() {
        return Cmd;
    }

    /**
     * StatusCode and ET have no setters: only a received frame fills them.
     */
    public String getStatusCode() {
        return StatusCode;
    }

    public SubscribeEntity getEntityType() {
        return EntityType;
    }

    public void setEntityType(SubscribeEntity entityType) {
        EntityType = entityType;
    }

    public SubscribeEntity getET() {
        return ET;
    }
}
