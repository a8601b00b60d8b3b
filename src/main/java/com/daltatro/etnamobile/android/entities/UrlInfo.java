package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * One streaming address of the LOGIN reply. SessionId, when not empty, replaces the REST session id
 * in CreateSession; Type is the description shown for the current address.
 */
public class UrlInfo implements Serializable {
    private String URL;
    private String Type;
    private String SessionId;

    public String getURL() {
        return URL;
    }

    public String getType() {
        return Type;
    }

    public String getSessionId() {
        return SessionId;
    }

    @Override
    public String toString() {
        // Absent values print as "null", e.g. "null null" when both are unset.
        return Type + " " + URL;
    }
}
