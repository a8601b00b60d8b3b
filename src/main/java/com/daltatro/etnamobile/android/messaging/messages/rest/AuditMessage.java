/*
 * Posts an AuditOperation to the Audit endpoint, named after the class; the reply is read into the
 * base Response class and tagged AUDIT.
 */
package com.daltatro.etnamobile.android.messaging.messages.rest;

import com.daltatro.etnamobile.android.entities.operations.AuditOperation;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;

public class AuditMessage extends BaseRestMessage {

    public AuditMessage(AuditOperation auditOperation) {
        super(auditOperation, ResponseType.AUDIT, Response.class);
    }
}
