package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

public class Account implements Serializable {
    private int Id;
    private String Name;

    /**
     * Only the id is exposed here. The name appears only through toString.
     */
    public int getId() {
        return Id;
    }

    /**
     * The display text of the account: its name, or its id when it has none.
     */
    @Override
    public String toString() {
        return Name != null ? Name : String.valueOf(Id);
    }
}
