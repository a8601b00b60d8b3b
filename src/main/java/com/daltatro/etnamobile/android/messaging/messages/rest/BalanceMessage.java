/*
 * Posts an AccountOperation to the Balance endpoint, named from the class, and reads the reply as
 * a BalanceResponse tagged GET_BALANCE.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.AccountOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.BalanceResponse;

public class BalanceMessage extends BaseRestMessage {

    public BalanceMessage(AccountOperation accountOperation) {
        super(accountOperation, ResponseType.GET_BALANCE, BalanceResponse.class);
    }
}
