package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * The ActiveSession stream entity: the state of the user's session on the server.
 */
public class ActiveSession implements Serializable {
    /**
     * Neither field has an accessor in this class.
     */
    private String SessionId;
    private String Status;
}
