/*
 * Posts a SecurityListOperation to the GetSecurityById endpoint; despite the singular name, the
 * reply is read as a SecurityArrayResponse, tagged GET_SECURITY_BY_ID.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;

public class GetSecurityByIdMessage extends BaseRestMessage {

    public GetSecurityByIdMessage(SecurityListOperation securityListOperation) {
        super(securityListOperation, ResponseType.GET_SECURITY_BY_ID, SecurityArrayResponse.class);
    }
}
