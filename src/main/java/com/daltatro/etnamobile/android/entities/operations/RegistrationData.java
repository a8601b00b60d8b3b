package com.daltatro.etnamobile.android.entities.operations;

import java.io.Serializable;

/**
 * What the user registered with on a server (environment); kept in the preferences.
 */
public class RegistrationData implements Serializable {

    private String UserId;

    public String getUserId() {
        return UserId;
    }
}
