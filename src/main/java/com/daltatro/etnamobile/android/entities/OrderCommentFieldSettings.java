package com.daltatro.etnamobile.android.entities;

import java.io.Serializable;

/** Where the order comment field shows and which text it takes (application setting "OrderCommentFieldSettings"). */
public class OrderCommentFieldSettings implements Serializable {
    private boolean AllowOnTradeTicket;
    private boolean AllowOnOptionTicket;
    private String FilterRegex;

    public boolean isAllowOnTradeTicket() {
        return AllowOnTradeTicket;
    }

    public boolean isAllowOnOptionTicket() {
        return AllowOnOptionTicket;
    }

    /** The pattern comment text must match; anything by default. */
    public String getFilterRegex() {
        // ".*" is used when the setting has no pattern. As a Java pattern, its dot does not match
        // line breaks.
        return FilterRegex != null ? FilterRegex : ".*";
    }
}
