/*
 * Wraps a single ticket string, which the constructor sets once and getTicket reads back.
 */
package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

public class Ticket implements Serializable {
    private String Ticket;

    public Ticket(String ticket) {
        Ticket = ticket;
    }

    public String getTicket() {
        return Ticket;
    }
}
