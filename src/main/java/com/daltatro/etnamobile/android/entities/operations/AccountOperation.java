/*
 * Base request body holding a session ticket and an account id; only the account id has a getter.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class AccountOperation extends RequestData {

    private String Ticket;
    private Integer AccountId;

    public AccountOperation(String ticket, Integer accountId) {
        Ticket = ticket;
        AccountId = accountId;
    }

    public Integer getAccountId() {
        return AccountId;
    }
}
