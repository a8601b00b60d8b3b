/*
 * Holds the user's first and last name and their accounts. The names have setters, while the
 * account list starts empty and is handed out as the live list rather than set.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable {
    private String FirstName;
    private String LastName;
    private List<Account> Accounts = new ArrayList<>();

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public List<Account> getAccounts() {
        return Accounts;
    }
}
