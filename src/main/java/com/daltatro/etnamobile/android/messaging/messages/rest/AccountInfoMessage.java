/*
 * Posts an AccountInfoOperation to the AccountInfo endpoint, which is named after this class, and
 * reads the reply as an AccountInfoResponse tagged GET_ACCOUNT_INFO; renaming the class changes
 * the endpoint.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.AccountInfoOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.AccountInfoResponse;

public class AccountInfoMessage extends BaseRestMessage {

    public AccountInfoMessage(AccountInfoOperation accountInfoOperation) {
        super(accountInfoOperation, ResponseType.GET_ACCOUNT_INFO, AccountInfoResponse.class);
    }
}
