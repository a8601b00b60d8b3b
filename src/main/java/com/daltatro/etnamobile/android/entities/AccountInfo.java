/*
 * Read-only pair of the account owner's full name and account number; the class offers getters
 * only.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private String FullName;
    private String AccountNumber;

    public String getFullName() {
        return FullName;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }
}
