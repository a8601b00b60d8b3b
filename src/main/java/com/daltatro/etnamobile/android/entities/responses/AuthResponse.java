package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.Auth;

/** LOGIN (and PIN, agreement) reply: the Auth result, with the session ticket beside it. */
public class AuthResponse extends Response<Auth> {

    /**
     * This is set only by parsing; no constructor or setter assigns it.
     */
    private String Ticket;

    public String getTicket() {
        return Ticket;
    }
}
