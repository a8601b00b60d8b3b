package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The LOGIN result. The ticket travels beside the result in the reply and is set afterwards.
 */
public class Auth implements Serializable {
    private String Ticket;
    private String SessionId;
    private long UserId;
    /**
     * These are the quote and data streaming addresses as they were given at login.
     */
    private List<UrlInfo> QuoteAddresses;
    private List<UrlInfo> DataAddresses;

    public String getTicket() {
        return Ticket;
    }

    /**
     * Filled in after parsing, from the ticket that sits beside the result. It is null until then.
     */
    public void setTicket(String ticket) {
        Ticket = ticket;
    }

    public String getSessionId() {
        return SessionId;
    }

    public long getUserId() {
        return UserId;
    }

    public List<UrlInfo> getQuoteAddresses() {
        return QuoteAddresses;
    }

    public List<UrlInfo> getDataAddresses() {
        return DataAddresses;
    }
}
