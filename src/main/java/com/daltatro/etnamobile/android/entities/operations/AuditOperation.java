package com.daltatro.etnamobile.android.entities.operations;

/**
 * Tells the server an application event; the type goes as its constant name.
 */
public class AuditOperation extends RequestData {

    public enum AuditType {
        /**
         * Sent by constant name, so renaming a constant changes what the server receives.
         */
        MOBILE_APPLICATION_MINIMAZED,
        MOBILE_APPLICATION_MAXIMAZED
    }

    private String Ticket;
    private AuditType Type;

    public AuditOperation(String ticket, AuditType auditType) {
        Ticket = ticket;
        Type = auditType;
    }
}
