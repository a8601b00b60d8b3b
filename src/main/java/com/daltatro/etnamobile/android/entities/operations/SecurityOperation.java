/*
 * Base request body with a ticket and a security id; subclasses such as GetOptionsOperation add
 * their own fields.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class SecurityOperation extends RequestData {

    private String Ticket;
    private Long SecurityId;

    public SecurityOperation(String ticket, Long securityId) {
        Ticket = ticket;
        SecurityId = securityId;
    }

    public Long getSecurityId() {
        return SecurityId;
    }
}
