package com.daltatro.etnamobile.android.entities.enums;

/** Names of the account fields the app adds itself to the balance fields (names as written in the code). */
public enum TraderAccountFieldType {
    /**
     * The names are the field names themselves, so renaming a constant changes the field key.
     */
    accountId,
    fullname,
    accountNumber
}
