/*
 * A request body with only the ticket and account id of its parent.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class AccountInfoOperation extends AccountOperation {

    public AccountInfoOperation(String ticket, Integer accountId) {
        super(ticket, accountId);
    }
}
