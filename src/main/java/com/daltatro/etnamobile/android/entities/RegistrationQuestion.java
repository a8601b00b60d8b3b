package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/**
 * A secret question the user may pick at registration; Id 0 is the "choose a question" entry.
 */
public class RegistrationQuestion implements Serializable {

    private int Id;
    private String Text;

    public int getId() {
        return Id;
    }

    @Override
    public String toString() {
        return Text;
    }
}
