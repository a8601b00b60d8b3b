/*
 * Request data carrying the session ticket and user id for operations on one user.
 */
package com.daltatro.etnamobile.android.entities.operations;

public class UserOperation extends RequestData {

    private String Ticket;
    private Long UserId;

    public UserOperation(String ticket, long userId) {
        Ticket = ticket;
        // The primitive argument is boxed here, so an object built by this constructor never holds
        // a null UserId.
        UserId = userId;
    }

    public String getTicket() {
        return Ticket;
    }

    public Long getUserId() {
        return UserId;
    }
}
