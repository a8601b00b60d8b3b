/*
 * Wraps the list of named balance values; getAttributes returns it as held, which is null if it
 * was never filled.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The GET_BALANCE result.
 */
public class Balance implements Serializable {
    private List<AccountBalance.AccountField> Attributes;

    public List<AccountBalance.AccountField> getAttributes() {
        return Attributes;
    }
}
