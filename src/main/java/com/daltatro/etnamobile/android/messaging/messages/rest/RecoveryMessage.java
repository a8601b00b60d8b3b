/*
 * The RECOVERY request: RecoveryData is sent as the payload, and the answer is expected as the
 * generic Response class with no recovery-specific subtype.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.RecoveryData;
import com.daltatro.etnamobile.android.entities.responses.Response;

public class RecoveryMessage extends BaseRestMessage {

    public RecoveryMessage(RecoveryData recoveryData) {
        super(recoveryData, ResponseType.RECOVERY, Response.class);
    }
}
